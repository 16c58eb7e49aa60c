/*
 * A Robolectric test that drives the app like a user and records every screen it reaches. start()
 * brings up the content server, launches StartupActivity, then alternates each tap from the taps
 * property with followAll. followAll keeps moving to whatever activity the current one started,
 * pushing each one it leaves onto shownBefore; only the last one reached is printed and pictured
 * by show. tap returns the activity that is current afterwards, which changes only for relaunch,
 * back and rotate. The shown counter and lastDialog carry over between screens, so picture names
 * stay unique and a dialog that stays open is printed once.
 */
package com.fenrivik.belgiumnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import contentserver.ContentServer;

/**
 * The start: runs the app on the Robolectric host against the content server stand-in and its
 * sample data, follows every screen that the app opens, prints its title and texts and saves a
 * picture of it under target/screens. -Dtaps=id,id,... taps views (or menu items, or items of an
 * open popup menu) by id name on the screen reached, "listId:N" taps row N of a list (or picks
 * item N of a spinner) and "listId:N:id" a view in that row, in turn; "drag:listId:N:M" drags row
 * N onto row M, "ok" presses the dialog's positive button, "query:text" submits a search, "back"
 * goes back, "relaunch" opens the app again, "rotate" turns the phone, "data:folder" serves
 * another data folder from then on and "nextday" moves the last update check a day back. A view
 * not on the screen is looked up in the open dialog. -Ddata=folder serves another data folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /**
     * Count of screens printed so far; it numbers both the console heading and the picture file,
     * so a later visit to the same activity class does not overwrite an earlier picture.
     */
    private int shown;
    /**
     * The dialog already printed by show, so a dialog still open across several screens is listed
     * only the first time.
     */
    private Dialog lastDialog;
    /**
     * Activities left behind by followAll, most recent on top; "back" pops from it and "relaunch"
     * empties it.
     */
    private final Deque<Activity> shownBefore = new ArrayDeque<>();
    private ContentServer server;

    @Test
    public void start() throws Exception {
        // The data property defaults to stubs/data, and the finally below stops the server even
        // when a tap throws.
        server = ContentServer.start(new File(System.getProperty("data", "stubs/data")));
        try {
            Activity activity = AppHost.launch(new Intent(
                    org.robolectric.RuntimeEnvironment.getApplication(), StartupActivity.class));
            activity = followAll(activity);
            String taps = System.getProperty("taps", "");
            // "".split(",") gives one empty string rather than none, so the empty check keeps that
            // from being tapped as an id name.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                System.out.println(">> tap " + tap);
                activity = tap(activity, tap);
                // The tap's effects are settled before followAll looks for an activity the tap may
                // have started.
                AppHost.settle();
                activity = followAll(activity);
            }
        } finally {
            server.stop();
        }
    }

    private Activity followAll(Activity activity) throws Exception {
        Activity next;
        // Each activity that starts another is pushed and skipped; intermediate screens are
        // neither printed nor pictured.
        while ((next = AppHost.follow(activity)) != null) {
            shownBefore.push(activity);
            activity = next;
        }
        show(activity);
        return activity;
    }

    private Activity tap(Activity activity, String tap) throws Exception {
        // Keyword taps are checked before id names, so a view whose id name is "back", "ok",
        // "rotate", "relaunch" or "nextday" cannot be tapped by name.
        String[] parts = tap.split(":");
        if (tap.equals("relaunch")) {
            // The old stack is dropped so a later "back" cannot return to screens of the earlier
            // launch.
            shownBefore.clear();
            return AppHost.launch(new Intent(activity.getApplication(), StartupActivity.class));
        } else if (tap.equals("back")) {
            // Popping repeats past activities that have already finished, such as one that
            // finished itself after starting the next, so the first unfinished one becomes
            // current.
            activity.onBackPressed();
            Activity previous;
            do {
                previous = shownBefore.pop();
            } while (previous.isFinishing());
            try {
                // Hands the closing activity's result code and data to the previous one, as
                // Android does when an activity started for a result returns.
                shadowOf(previous).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // only an activity started for a result hands one back
            }
            return previous;
        } else if (parts[0].equals("data")) {
            // The old server is closed before the new one starts; start sets the proxy port
            // properties again, so later requests go to the new port.
            server.stop();
            server = ContentServer.start(new File(parts[1]));
            return activity;
        } else if (tap.equals("rotate")) {
            // The state is saved before finish, then the same class is rebuilt with the same
            // intent and setup(state) restores it under the opposite orientation, e.g. a portrait
            // screen comes back with the "land" qualifier.
            Bundle state = new Bundle();
            new Instrumentation().callActivityOnSaveInstanceState(activity, state);
            activity.finish();
            RuntimeEnvironment.setQualifiers(activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? "port" : "land");
            // The rebuilt activity replaces the current one without touching shownBefore, so
            // "back" still returns to the same screens.
            return Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        } else if (tap.equals("nextday")) {
            Settings settings = new Settings(activity);
            // The date is a number in yyyyMMddHHmmss form, so subtracting 1,000,000 lowers the dd
            // digits by one and leaves the six time digits unchanged.
            settings.setUpdateCheckDate(settings.getUpdateCheckDate() - 1000000); // yyyyMMddHHmmss
            return activity;
        } else if (tap.equals("ok")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return activity;
        } else if (parts[0].equals("drag")) {
            ListView list = activity.findViewById(id(activity, parts[1]));
            int from = Integer.parseInt(parts[2]);
            // getChildAt counts children on screen, not adapter positions, so N and M here count
            // rows from the first visible one, unlike "listId:N" taps, which subtract the first
            // visible position.
            View row = list.getChildAt(from), target = list.getChildAt(Integer.parseInt(parts[3]));
            long now = SystemClock.uptimeMillis();
            // The drag is a touch down on the source row, a direct call to the list's long-click
            // listener to start it, then a move and an up at the target row, all at x 10 and 10
            // pixels below the row's top.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
            list.getOnItemLongClickListener().onItemLongClick(list, row, from, list.getItemIdAtPosition(from));
            for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, target.getTop() + 10, 0));
            }
            return activity;
        } else if (parts[0].equals("query")) {
            ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                    .getActionView()).setQuery(parts[1], true);
            return activity;
        }
        // An unknown name resolves to 0, which finds no view and ends in the menu fallbacks below.
        int id = id(activity, parts[0]);
        View view = activity.findViewById(id);
        // The lookup order is a view of the activity, then the open dialog's view, then an open
        // popup menu's items, and last the activity's options menu.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
        }
        if (view instanceof AdapterView && parts.length > 1) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(parts[1]);
            // The adapter position is turned into a child index, e.g. with the first visible row
            // at 3, position 5 is child 2; spinners use setSelection and do not use the row.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (list instanceof Spinner) {
                list.setSelection(position);
            } else if (parts.length > 2) {
                row.findViewById(id(activity, parts[2])).performClick();
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else if (view != null) {
            view.performClick();
        } else if (popup != null && popup.isShowing()) {
            ListView items = (ListView) popup.getContentView();
            for (int i = 0; i < items.getCount(); i++) {
                // Each popup row holds a MenuItem and is matched by item id; there is no break, so
                // every matching row is clicked.
                if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                    items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                }
            }
        } else {
            // The options menu click goes through Robolectric's shadow, so the item need not be on
            // screen.
            shadowOf(activity).clickMenuItem(id);
        }
        return activity;
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 when the app's package has no id with that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++shown) + ": " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"");
        printTexts(decor, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The picture name joins the screen number and the class, e.g.
        // target/screens/1-StartupActivity.png.
        File file = new File("target/screens/" + shown + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private void printTexts(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees print
        // nothing; texts come out depth first with one indent at every depth.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
