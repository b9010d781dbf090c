/*
 * Shows a form for creating a counter and inserts it into the counters table when the floating
 * button is pressed. onCreate reads an optional category from the arguments, then onCreateView
 * binds the widgets, wires the listeners in setListeners and fills the form through
 * setStandardData, which loads the category spinner from the categories table, the measurement
 * spinner from resources, and the default values. Choosing a measurement reloads the order spinner
 * through setMeasurementSpinners, and choosing an order copies its symbol into the symbol field,
 * so arrayMeasureOrder and arrayMeasureSymbol are state shared by these listeners. Saving checks
 * the name, the category and the three numbers in that order, stops at the first failure with a
 * snackbar, and after a successful insert logs an analytics event and pops the back stack. The
 * add-category button swaps this form for the category form on the back stack.
 */
package it.brataren.mythingscounter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FragmentCounterNew extends Fragment {

    /**
     * Category name received under "CATEGORY_ITEM", or "" when there is none, so it is never null
     * after onCreate and setStandardData can call equals on it directly.
     */
    private String myCategory;

    private EditText inputCounterName;
    private Spinner inputMeasurement;
    private Spinner inputMeasureOrder;
    private EditText inputMeasureSymbol;
    private EditText inputMinValue;
    private EditText inputMaxValue;
    private EditText inputStartValue;
    private Spinner inputCategoryName;
    private ImageView buttonNewCategory;

    private ScrollView myScrollView;
    private FloatingActionButton myActionButton;

    /**
     * Parallel arrays for the current measurement: entry i of arrayMeasureSymbol belongs to entry
     * i of arrayMeasureOrder, because the order spinner's position indexes the symbol array
     * directly. setMeasurementSpinners always replaces both together.
     */
    private String[] arrayMeasureOrder;
    private String[] arrayMeasureSymbol;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCategory = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "" default keeps myCategory non-null when the key is absent from the bundle.
            myCategory = bundle.getString("CATEGORY_ITEM","");
            Log.i("myLog","category: "+myCategory);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false uses container only for layout parameters; the fragment manager attaches
        // the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_counter, container, false);

        // The views are kept in fields because the listeners and setStandardData read them later,
        // so these lookups must run before setListeners and setStandardData.
        inputCounterName = rootView.findViewById(R.id.input_text_name);
        inputCategoryName = rootView.findViewById(R.id.input_text_category);
        buttonNewCategory = rootView.findViewById(R.id.button_add_category);
        inputMeasurement = rootView.findViewById(R.id.input_text_measurement);
        inputMeasureOrder = rootView.findViewById(R.id.input_text_measure_orders);
        inputMeasureSymbol = rootView.findViewById(R.id.input_text_measure_symbol);
        inputMinValue = rootView.findViewById(R.id.input_text_min_value);
        inputMaxValue = rootView.findViewById(R.id.input_text_max_value);
        inputStartValue = rootView.findViewById(R.id.input_text_start_value);

        // Creazioni scrolling view
        myScrollView =  rootView.findViewById(R.id.scroll_view);

        // Creazione FAB
        myActionButton = rootView.findViewById(R.id.fab_new_counter);

        // Aggiunta Listener Bottoni
        setListeners();

        // DATI di DEFAULT: set on every new view, including the return from the new-category
        // screen, so the category spinner is reloaded from the database. Android then restores
        // what the form held before into the new view, over these defaults.
        setStandardData();

        return rootView;
    }

    private void setStandardData() {
        // SPINNERS

        // Caricamento da DATABASE dei nomi delle categorie
        DBTableCategories myTableCategories = new DBTableCategories(getContext());
        // The table is open only while the names are read; the adapter receives the returned names
        // rather than a live cursor, so the close below does not affect the spinner.
        myTableCategories.open();
        ArrayAdapter<String> mySpinnerCategory = new ArrayAdapter<>(getContext(),R.layout.item_list_spinner,myTableCategories.getCategoriesArray());
        mySpinnerCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputCategoryName.setAdapter(mySpinnerCategory);
        myTableCategories.close();

        // Valori di default
        inputMinValue.setText(String.valueOf(1));
        // These texts are what the save handler parses if the user leaves them, giving min 1.0,
        // max 10.0 and start 0.0.
        inputMaxValue.setText(String.valueOf(10));
        inputStartValue.setText(String.valueOf(0));

        // nome default categoria
        if (!myCategory.equals("")) {
            // Linear search by displayed text: with items "A", "B", "C" and myCategory "C", i
            // reaches 2 and that row is selected. break keeps the first match if names repeat, and
            // with no match the spinner stays on its first item.
            for (int i=0;i<inputCategoryName.getCount();i++) {
                if (inputCategoryName.getItemAtPosition(i).toString().equals(myCategory)) {
                    inputCategoryName.setSelection(i);
                    break;
                }
            }
        }

        // Caricamento spinner misura
        ArrayAdapter<String> mySpinnerMeasure = new ArrayAdapter<>(getContext(),R.layout.item_list_spinner,
                                                                   getResources().getStringArray(R.array.measure_measurement));
        mySpinnerMeasure.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputMeasurement.setAdapter(mySpinnerMeasure);

        inputMeasurement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setMeasurementSpinners();
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });

        inputMeasureOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selected order overwrites the symbol field with that order's symbol,
                // replacing anything typed there.
                inputMeasureSymbol.setText(arrayMeasureSymbol[position]);
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });

        // Called directly as well as from the listener so the order spinner and both arrays are
        // filled as soon as the form is built, before any selection callback arrives.
        setMeasurementSpinners();
    }

    private void setMeasurementSpinners() {

        // The selected text is compared with six string resources, so the measurement array's
        // entries must equal them exactly. For example, selecting the text of array_measure_2
        // loads measure_orders_time and measure_symbols_time.
        if (inputMeasurement.getSelectedItem().toString().equals(getString(R.string.array_measure_1)))  {
            arrayMeasureOrder = getResources().getStringArray(R.array.measure_orders_unit);
            arrayMeasureSymbol = getResources().getStringArray(R.array.measure_symbols_unit);
        } else if (inputMeasurement.getSelectedItem().toString().equals(getString(R.string.array_measure_2))) {
            arrayMeasureOrder = getResources().getStringArray(R.array.measure_orders_time);
            arrayMeasureSymbol = getResources().getStringArray(R.array.measure_symbols_time);
        } else if (inputMeasurement.getSelectedItem().toString().equals(getString(R.string.array_measure_3))) {
            arrayMeasureOrder = getResources().getStringArray(R.array.measure_orders_length);
            arrayMeasureSymbol = getResources().getStringArray(R.array.measure_symbols_length);
        } else if (inputMeasurement.getSelectedItem().toString().equals(getString(R.string.array_measure_4))) {
            arrayMeasureOrder = getResources().getStringArray(R.array.measure_orders_weight);
            arrayMeasureSymbol = getResources().getStringArray(R.array.measure_symbols_weight);
        } else if (inputMeasurement.getSelectedItem().toString().equals(getString(R.string.array_measure_5))) {
            arrayMeasureOrder = getResources().getStringArray(R.array.measure_orders_volume);
            arrayMeasureSymbol = getResources().getStringArray(R.array.measure_symbols_volume);
        } else if (inputMeasurement.getSelectedItem().toString().equals(getString(R.string.array_measure_6))) {
            arrayMeasureOrder = getResources().getStringArray(R.array.measure_orders_currency);
            arrayMeasureSymbol = getResources().getStringArray(R.array.measure_symbols_currency);
        }

        // Caricamento da spinner ordine
        ArrayAdapter<String> mySpinnerMeasureOrder = new ArrayAdapter<>(getContext(),R.layout.item_list_spinner,arrayMeasureOrder);
        mySpinnerMeasureOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputMeasureOrder.setAdapter(mySpinnerMeasureOrder);
    }

    private void setListeners() {

        // Listener tocco scroll view: nasconde la tastiera
        myScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });

        // Listener x bot CATEGORY 'nuova categoria'
        buttonNewCategory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();

                // Goes on the back stack, so Back returns here, and the new view then reloads the
                // category list including any category just added.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack("CATEGORY_NEW");
                // replace targets content_main, the same container FragmentCounters uses when it
                // shows this form.
                ft.replace(R.id.content_main, new FragmentCategoryNew());
                ft.commit();
            }
        });

        // Listener x FAB 'salva'
        myActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // NAME
                String nameSet = inputCounterName.getText().toString();
                // Checks run in the order name, category, numbers, and only the first failing one
                // shows its message.
                if (nameSet.equals("")) {
                    CustomSnackBar.show(getContext(),getView(),getString(R.string.insert_counter_name_error),Snackbar.LENGTH_SHORT,1);
                } else {
                    // CATEGORY
                    String categorySet = inputCategoryName.getSelectedItem().toString();
                    // Rejects both an empty entry and the text_spinner_no_category placeholder, so
                    // a real category has to be picked.
                    if (categorySet.equals("") || categorySet.equals(getString(R.string.text_spinner_no_category))) {
                        CustomSnackBar.show(getContext(), getView(), getString(R.string.insert_counter_category_message_error),Snackbar.LENGTH_SHORT,1);
                    } else {
                        // MEASUREMENT
                        String measurementSet = inputMeasurement.getSelectedItem().toString();
                        String measureOrderSet = inputMeasureOrder.getSelectedItem().toString();
                        String measureSymbolSet = inputMeasureSymbol.getText().toString();
                        // Each value field must hold text that Float.parseFloat accepts; empty or
                        // non-numeric text is refused with the error message.
                        float minValueSet, maxValueSet, startValueSet;
                        // Parsing happens before the table is opened, so a rejected value leaves
                        // the database untouched and nothing needs closing.
                        try {
                            minValueSet = Float.parseFloat(inputMinValue.getText().toString());
                            maxValueSet = Float.parseFloat(inputMaxValue.getText().toString());
                            startValueSet = Float.parseFloat(inputStartValue.getText().toString());
                        } catch (NumberFormatException e) {
                            CustomSnackBar.show(getContext(), getView(), getString(R.string.insert_counter_message_error), Snackbar.LENGTH_SHORT, 1);
                            return;
                        }

                        // Apertura DATABASE
                        DBTableCounters myTable = new DBTableCounters(getContext());
                        myTable.open();

                        // Measurement, order and symbol are stored as their displayed strings, not
                        // as spinner positions.
                        long newItemId = myTable.insertCounter(nameSet,categorySet,measurementSet,measureOrderSet,measureSymbolSet,true,minValueSet,maxValueSet,startValueSet);

                        // Any id above zero counts as a successful insert; otherwise the error
                        // snackbar is shown and the form stays open for correction.
                        if (newItemId > 0) {
                            // LOG EVENT NEW
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                            mFirebaseAnalytics.logEvent("NEW_COUNTER", new Bundle());

                            // INSERIMENTO ok
                            CustomSnackBar.show(getContext(),getView(),getString(R.string.insert_counter_message_success),Snackbar.LENGTH_SHORT,0);
                            Log.i("myLog", "Insert new counter with ID=" + newItemId + " and NAME=" + nameSet);
                            // Returns to the screen that opened the form; when that is
                            // FragmentCounters, its onResume runs refreshList and the new counter
                            // appears.
                            getFragmentManager().popBackStack();
                        } else {
                            // INSERIMENTO NON ok
                            CustomSnackBar.show(getContext(),getView(),getString(R.string.insert_counter_message_error),Snackbar.LENGTH_SHORT,1);
                        }

                        // Reached on both the success and the failure path, after the insert
                        // result has been handled.
                        myTable.close();
                    }
                }

                hideKeyboard();
            }
        });
    }

    private void hideKeyboard() {
        // getSystemService can return null, hence the check; the window token of this fragment's
        // view is what hideSoftInputFromWindow needs.
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getView() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
