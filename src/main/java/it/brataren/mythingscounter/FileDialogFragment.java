/*
 * Shows a folder browser that starts at the public Documents directory and imports the
 * semicolon-separated data file the user taps. Each tap builds a new FileItemAdapter for the
 * current path and shows that path in the text view. A tap on a file starts a background task that
 * reads the file line by line. It inserts a category, a counter event or a counter for each line,
 * chosen by the line's field count. The task reports the outcome in a snackbar, logs an analytics
 * event, dismisses the progress dialog and pops this fragment off the back stack. myPath is the
 * state that the listing and the navigation steps share.
 */
package it.brataren.mythingscounter;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

/**
 * Acts as its own list click listener, so every row tap goes through onItemClick.
 */
public class FileDialogFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context myContext;
    private ListView myListView;
    private TextView myTextViewPath;

    private View myFragmentView;

    /**
     * Folder currently listed; it changes on folder taps and is passed to each new adapter.
     */
    private String myPath;

    /**
     * Adapter bound to myListView; onItemClick reads the tapped FileItem from it, so it must
     * always be the one currently set on the list.
     */
    private FileItemAdapter myAdapter;

    public FileDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Resolves the starting folder, creates it when absent, shows its path and fills the list with
     * its contents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        myFragmentView = inflater.inflate(R.layout.fragment_file_list, container, false);

        myListView = myFragmentView.findViewById(R.id.file_list);
        myTextViewPath = myFragmentView.findViewById(R.id.text_view_path);

        // The hosting activity serves as the context for the adapter, the database tables and
        // analytics used later.
        myContext = getActivity();

        // Set the default path i can not go up
        // Print the string of the main path
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // Listing starts here, but the adapter adds an up entry for any existing folder with a
        // parent, so the user can still move above Documents.
        myPath = f.getAbsolutePath();

        // If the default folder does not exist, i will create it.
        f = new File(myPath);
        if (!f.exists()) {
            // mkdir creates only this last folder; if it returns false the adapter finds no folder
            // and the list stays empty.
            if (f.mkdir()) {
                Log.i("myLog", "Folder created");
            }
        }

        // Set the main path
        myTextViewPath.setText(myPath);

        // Set the first loading of the adapter
        myAdapter = new FileItemAdapter(myContext, myPath);

        // Add listener when clicking on the item
        myListView.setOnItemClickListener(this);
        myListView.setAdapter(myAdapter);

        return myFragmentView;
    }

    /**
     * Applies the background drawable once the inflated view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(view != null) {
            view.setBackgroundResource(R.drawable.side_layout_settings);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (view != null) {

            // Position i indexes the adapter's list, so item 0 is the up entry whenever the
            // current folder has a parent.
            FileItem mySelectedFileItem = (FileItem) myAdapter.getItem(i);

            // Change the path String
            if(mySelectedFileItem.getType().equals(FileItem.TYPE_FILE)){

                // Count the function of import
                FirebaseAnalytics myFirebaseAnalytics = FirebaseAnalytics.getInstance(myContext);
                // Logged as each import starts; the task below logs success or failure on this
                // same instance.
                myFirebaseAnalytics.logEvent("IMPORT_DATA_START", new Bundle());

                // Io Asyncstask for opening file
                final ProgressDialog dialog = ProgressDialog.show(myFragmentView.getContext(), myContext.getString(R.string.import_dialog_title), myContext.getString(R.string.import_dialog_summary) + "\n" + mySelectedFileItem.getFileString(), true);

                // Read and import the selected file
                new AsyncTask<Object, Void, String>() {

                    // Set true as each line is read and false when a line is rejected. An empty
                    // file therefore ends false and reports import_file_no_data, and a file whose
                    // lines are all accepted ends true.
                    boolean readSuccess = false;
                    // What a failed import reports; an unrecognised line reports a bad file
                    int failureMessage = R.string.import_file_no_data;

                    @Override
                    protected String doInBackground(Object[] objects) {
                        // The reader is closed however the reading ends
                        try (BufferedReader myBufferReader = new BufferedReader(new FileReader(new File(mySelectedFileItem.getFilePathString())))) {

                            String inputString;

                            // The label lets a rejected line leave the while loop from inside the
                            // switch; a plain break would only leave the switch.
                            readLoop:
                            while ((inputString = myBufferReader.readLine()) != null) {

                                readSuccess = true;

                                // Set StringArray
                                String[] stringArray = inputString.split(";", -1);

                                Log.i("myLog", "Strings " + inputString);

                                // Switch value of string array
                                Log.i("myLog", "Length " + stringArray.length);
                                int result = 0;

                                // Dispatch is by field count. Splitting with limit -1 keeps
                                // trailing empty fields, so "5;" gives ["5", ""] and is read as a
                                // category line rather than rejected.
                                switch (stringArray.length) {
                                    // Categories File
                                    case 2:
                                        // Category line id;name, e.g. "3;Home" inserts category 3
                                        // named Home.
                                        int id = 0;
                                        try {
                                            // A non-numeric id makes the file a bad one, as an
                                            // unknown line does.
                                            id = Integer.parseInt(stringArray[0]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            failureMessage = R.string.import_file_bad;
                                            readSuccess = false;
                                            // Lines imported before this one stay in the database,
                                            // since nothing here removes them; only the rest of
                                            // the file is skipped.
                                            break readLoop;
                                        }

                                        // database for category insertion
                                        DBTableCategories myTableCategories = new DBTableCategories(myContext);
                                        // Each line opens and closes its own table connection
                                        // around a single insert.
                                        myTableCategories.open();

                                        // Result of insertion
                                        long insertResult = myTableCategories.insertCategory(id, stringArray[1]);
                                        // Collapses the insert outcome to -1 for a negative
                                        // result, 0 for zero and 1 for a positive one.
                                        result = (insertResult < 0) ? -1 : (insertResult == 0) ? 0 : 1;
                                        myTableCategories.close();

                                        break;
                                    // Event line counterId;text;text;value. The two middle fields
                                    // pass to insertEvent unparsed, e.g. "7;a;b;2.5" inserts an
                                    // event for counter 7 with value 2.5.
                                    case 4:
                                        // Events of counter file
                                        long idCounter = -1;
                                        float valueEvent = 0.0f;

                                        try {
                                            // A non-numeric id or value makes the file a bad one,
                                            // as an unknown line does.
                                            idCounter = Long.parseLong(stringArray[0]);
                                            // Both parses share one catch, so a non-numeric value
                                            // rejects the line even when the id parsed.
                                            valueEvent = Float.parseFloat(stringArray[3]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            failureMessage = R.string.import_file_bad;
                                            readSuccess = false;
                                            break readLoop;
                                        }
                                        // database for counter event insertion
                                        DBTableCountersEvents myTableCountersEvent = new DBTableCountersEvents(myContext);
                                        myTableCountersEvent.open();
                                        // Result of insertion
                                        long insertRowId = myTableCountersEvent.insertEvent(idCounter, stringArray[1], stringArray[2], valueEvent);
                                        result = (insertRowId < 0) ? -1 : (insertRowId == 0) ? 0 : 1;
                                        myTableCountersEvent.close();
                                        break;
                                    // Counter line of eleven fields: 0 id, 1 category, 2 name, 3
                                    // direction, 4 unit, 5 and 6 images, 7 step, 8 start value, 9
                                    // target value.
                                    case 11:
                                        // Counters file
                                        long idCounterFile = new Random().nextInt() + 1;
                                        int direction = 1;
                                        float step = 1;
                                        float startValue = 10;
                                        float targetValue = 0;
                                        // Unlike the other cases, a parse error does not reject
                                        // the line. Values parsed before the failing field are
                                        // kept and the rest keep their defaults. With a
                                        // non-numeric field 3, the counter gets its id from field
                                        // 0 but direction 1, step 1, start 10 and target 0.
                                        try {
                                            idCounterFile = Long.parseLong(stringArray[0]);
                                            direction = Integer.parseInt(stringArray[3]);
                                            step = Float.parseFloat(stringArray[7]);
                                            startValue = Float.parseFloat(stringArray[8]);
                                            targetValue = Float.parseFloat(stringArray[9]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();

                                        }
                                        // Database for counter insertion
                                        DBTableCounters myTableCounters = new DBTableCounters(myContext);
                                        myTableCounters.open();
                                        // Any direction below zero becomes true, e.g. -1 gives
                                        // true while 0 or 1 give false; the text fields pass
                                        // through as read.
                                        long importResult = myTableCounters.importCounter(
                                                idCounterFile, // EXPORT_COUNTERS_INDEX_ID
                                                stringArray[2], // EXPORT_COUNTERS_INDEX_NAME
                                                stringArray[1], // EXPORT_COUNTERS_INDEX_CATEGORY
                                                stringArray[4], // EXPORT_COUNTERS_INDEX_UNIT
                                                stringArray[5], // EXPORT_COUNTERS_INDEX_IMAGE1
                                                stringArray[6], // EXPORT_COUNTERS_INDEX_IMAGE2
                                                direction < 0, // EXPORT_COUNTERS_INDEX_DIRECTION
                                                step, // EXPORT_COUNTERS_INDEX_STEP
                                                startValue, // EXPORT_COUNTERS_INDEX_START_VALUE
                                                targetValue // EXPORT_COUNTERS_INDEX_TARGET_VALUE
                                        );
                                        result = (importResult < 0) ? -1 : (importResult == 0) ? 0 : 1;
                                        myTableCounters.close();
                                        break;
                                    // A blank line splits into one empty field and lands here too,
                                    // so a blank line anywhere stops the import as a bad file.
                                    default:
                                        // Unknown line format: not success, stop reading

                                        failureMessage = R.string.import_file_bad;
                                        readSuccess = false;
                                        break readLoop;

                                }
                            }

                        } catch (IOException e) {
                            // A read error is reported here alone, not again by the outcome below.
                            CustomSnackBar.show(myContext, myFragmentView, getString(R.string.import_file_error), Snackbar.LENGTH_SHORT, 1);
                            dialog.dismiss();
                            // Closing the dialog and leaving the screen here matches the normal
                            // ending, and the return skips that ending.
                            getFragmentManager().popBackStack();
                            return null;
                        }

                        // Only the last decision counts: a rejected line reports import_file_bad,
                        // and a file with no lines reports import_file_no_data.
                        if (readSuccess) {
                            myFirebaseAnalytics.logEvent("IMPORT_DATA_SUCCESS", new Bundle());
                            // Success
                            CustomSnackBar.show(myContext, myFragmentView, getString(R.string.import_file_success), Snackbar.LENGTH_SHORT, 0);
                        } else {
                            myFirebaseAnalytics.logEvent("IMPORT_DATA_FAILED", new Bundle());
                            // Not success
                            CustomSnackBar.show(myContext, myFragmentView, getString(failureMessage), Snackbar.LENGTH_SHORT, 1);
                        }
                        dialog.dismiss();
                        // The browser is left after any import attempt, whatever its result.
                        getFragmentManager().popBackStack();

                        return null;
                    }
                }.execute();

            }

            // If selected go to up folder
            if (mySelectedFileItem.getType().equals(FileItem.TYPE_FOLDER_UP)) {
                // The up entry's path is already the parent folder's absolute path.
                myPath = mySelectedFileItem.getPathString();
            }

            if (mySelectedFileItem.getType().equals(FileItem.TYPE_FOLDER)) {
                // Folder items keep a trailing separator in their path, so "/storage/Documents/"
                // plus "Backup" gives "/storage/Documents/Backup".
                myPath = mySelectedFileItem.getPathString() + mySelectedFileItem.getFileString();
            }
            // Change text view string
            myTextViewPath.setText(myPath);

            // Instance the adapter
            myAdapter = new FileItemAdapter(myContext, myPath);

            // This also runs after a file tap. Neither folder type matches then, so myPath is
            // unchanged and the same folder is listed again while the import runs.
            myListView.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();

        }
    }

}
