/*
 * Lets the user pick a country before choosing newspapers. A background task downloads list.txt
 * from the country_list_url resource, a ';'-separated list of "CODE-Name" entries. It fills a
 * spinner whose rows show each name with a flag image loaded through a cached ImageFetcher. The
 * chosen code is kept in the static countryCodeSelected, which is preset from resources or saved
 * state, updated on every spinner selection, and sent as the COUNTRY_CODE extra to
 * SelectNewspapersActivity when Next is tapped. Next is disabled when the user dismisses the
 * no-connection dialog or when the list comes back empty.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Country;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.util.ImageCache;
import com.fenrivik.belgiumnews.util.ImageFetcher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SelectCountryActivity extends AppCompatActivity {
    CustomAdapter adapter;
    Spinner spinnerCountry;
    ProgressDialog mDialog;
    /**
     * Base URL of the country data; list.txt and each flag image are fetched from paths under it.
     */
    String countryListURL = null;
    /**
     * Filled only by onPostExecute; lookups by code return nothing before the list arrives.
     */
    ArrayList<Country> countryList  = new ArrayList<Country>();
    int position = 0;
    SelectCountryActivity activity = null;
    private ImageFetcher mImageFetcher;
    /**
     * Key under which the selected code is kept across activity recreation.
     */
    static final String STATE_COUNTRY = "contrycode";
    /**
     * Static, so the value is shared by every instance of this activity and survives it.
     */
    static String countryCodeSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Kept so the inner task and adapter can use the activity as their Context.
        activity = this;
        if (!Utitlites.checkConnection(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.no_connection))
                    .setMessage(getResources().getString(R.string.no_connection_initial))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Next is disabled only once the dialog's OK button is tapped.
                            findViewById(R.id.btNext).setEnabled(false);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        // The fetcher must exist before the adapter builds rows, because each row loads its flag
        // through it.
        ensureFetcher();
        // The preselected country is the country_code resource, with the device locale's country
        // as a fallback, or the one chosen before the activity was recreated.
        countryCodeSelected = getResources().getString(R.string.country_code);
        if (countryCodeSelected == null)
            countryCodeSelected = getResources().getConfiguration().locale.getCountry();
        // A restored code takes precedence over the defaults. The list arrives later, and
        // onPostExecute then selects the matching entry.
        if (savedInstanceState != null)
            countryCodeSelected = savedInstanceState.getString(STATE_COUNTRY);

        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        countryListURL = getResources().getString(R.string.country_list_url);
        // Only the base URL is passed; doInBackground appends "list.txt".
        new MyAsyncTask().execute(countryListURL);

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                     @Override
                                                     public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                                                         // Every selection updates the code, including the
                                                         // one set programmatically in onPostExecute.
                                                         countryCodeSelected = ((Country)parent.getItemAtPosition(position)).getCountryCode();
                                                     }
                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> arg0) {
                                                     }
                                                 }
        );
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the selected country code
        outState.putString(STATE_COUNTRY, countryCodeSelected);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClickNext(View view) {
        Intent intent = new Intent(getBaseContext(), SelectNewspapersActivity.class);
        // SelectNewspapersActivity receives the code under the COUNTRY_CODE extra.
        intent.putExtra("COUNTRY_CODE", countryCodeSelected);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running would leave its dialog on this window
        if (mDialog != null)
            mDialog.dismiss();
        // The flag cache is cleared and then closed each time the activity is destroyed.
        mImageFetcher.clearCache();
        mImageFetcher.closeCache();
    }

    private void ensureFetcher() {
        if (mImageFetcher == null) {
            mImageFetcher = new ImageFetcher(this, 64);
            // The image cache is attached through the fragment manager, using cache parameters
            // named "cache".
            mImageFetcher.addImageCache(getSupportFragmentManager()
                    , new ImageCache.ImageCacheParams(this, "cache"));
        }
    }

    /**
     * Matches codes without regard to case. It returns null when nothing matches, and
     * countryList.indexOf(null) then gives -1.
     */
    private Country getCountryByCode(String countryCode){
        for (Country country : countryList){
            if (country.getCountryCode().equalsIgnoreCase(countryCode)){
                return country;
            }
        }
        return null;
    }
    private class MyAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(SelectCountryActivity.this);
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the activity's mDialog, so onDestroy can dismiss it if the
            // activity goes away mid-download.
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(getResources().getString(R.string.loading_country));
            mDialog.setCancelable(false);
            mDialog.show();
        }
        @Override
        protected void onPostExecute(String result) {
            // Example: "BE-Belgium;FR-France" yields two countries, with flag URLs base +
            // "BE/BE.png" and base + "FR/FR.png". An entry that does not split into exactly two
            // parts, such as a name containing '-', is skipped.
            String[] arrCountry = result.split(";");
            for (String s : arrCountry) {
                String[] arrCo = s.split("-");
                if (arrCo != null && arrCo.length == 2){
                    Country c = new Country();
                    c.setCountryCode(arrCo[0]);
                    c.setCountryName(arrCo[1]);
                    c.setFlagUrl(countryListURL + arrCo[0] + "/" + arrCo[0] + ".png");
                    countryList.add(c);
                }
            }

            adapter = new CustomAdapter(activity, R.layout.spinner_country_rows, countryList);
            spinnerCountry.setAdapter(adapter);
            // Restores the previously chosen or default country once the list is known.
            spinnerCountry.setSelection(countryList.indexOf(getCountryByCode(countryCodeSelected)));

            mDialog.dismiss();
            // A failed download returns "", which splits into a single entry with one part, so no
            // country is added and Next is disabled.
            if (countryList.size() == 0) {
                findViewById(R.id.btNext).setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            String data = "";
            try {
                // On any failure the exception is logged and the empty string is returned, which
                // onPostExecute treats as an empty list.
                URL url = new URL(urls[0] + "list.txt");
                HttpURLConnection conn = (HttpURLConnection)
                        url.openConnection();
                conn.connect();

                InputStream is = conn.getInputStream();

                data = Utitlites.convertStreamToString(is);
                return data;
            }catch (Exception e) {
                Log.e("IOException", e.toString());
                e.printStackTrace();
            }
            return  data;
        }
    }

    /**
     * Declared over String but given the list of Country objects; rows cast each element back to
     * Country.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        private Activity activity;
        private ArrayList data;
        Country tempValues=null;
        LayoutInflater inflater;

        /*************  CustomAdapter Constructor *****************/
        public CustomAdapter(SelectCountryActivity activitySpinner, int textViewResourceId, ArrayList objects)
        {
            super(activitySpinner, textViewResourceId, objects);

            /********** Take passed values **********/
            activity = activitySpinner;
            // The same list the activity fills, so rows read Country objects from it by position.
            data     = objects;

            /***********  Layout inflator to call external xml layout () **********************/
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        // This funtion called for each row ( Called data.size() times )
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            /********** Inflate spinner_country_rows.xml file for each row ************/
            View row = inflater.inflate(R.layout.spinner_country_rows, parent, false);

            /***** Get each Model object from Arraylist  ********/
            tempValues = null;
            // The element at this position is always a Country, because onPostExecute adds only
            // Country objects.
            tempValues = (Country) data.get(position);

            TextView label = (TextView)row.findViewById(R.id.txtCountryName);
            ImageView image = (ImageView) row.findViewById(R.id.imageFlag);

            // Set values for spinner each row
            label.setText(tempValues.getCountryName());
            // The flag is loaded by the fetcher into the row's image view, which may happen after
            // the row is returned.
            mImageFetcher.loadImage(tempValues.getFlagUrl(), image);

            return row;
        }

        /**
         * The open drop-down list uses the same row layout as the closed spinner.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // This view starts when we click the spinner.
            return getCustomView(position, convertView, parent);
        }

        // This funtion called for each row ( Called data.size() times )
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is not reused; every call inflates a fresh row.
            return getCustomView(position, convertView, parent);
        }
    }
}
