package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the FinestWebView library (not served here): the builder keeps the title, the user
 * agent and the content access setting, and show(url) opens the URL in FinestWebViewActivity.
 */
public class FinestWebView {
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_USER_AGENT = "userAgent";
    static final String EXTRA_ALLOW_CONTENT_ACCESS = "allowContentAccess";

    public static class Builder {
        private final Context context;
        private String titleDefault;
        private String userAgent;
        private Boolean allowContentAccess;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleDefault(String title) {
            titleDefault = title;
            return this;
        }

        public Builder webViewUserAgentString(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder webViewAllowContentAccess(boolean allow) {
            allowContentAccess = allow;
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_TITLE, titleDefault);
            intent.putExtra(EXTRA_USER_AGENT, userAgent);
            if (allowContentAccess != null) {
                intent.putExtra(EXTRA_ALLOW_CONTENT_ACCESS, allowContentAccess.booleanValue());
            }
            // Callers may pass the application context, which starts activities only in a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
