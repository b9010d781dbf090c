/*
 * Edits a stored counter by loading its row into text fields and spinners and writing the changes
 * back with DBTableCounters.updateCounter. Each onResume wires the listeners, fills the category
 * and measurement spinners from the database and resources, and then reloads the counter row into
 * the form. The measurement spinner drives the order spinner through setMeasurementSpinners(), and
 * the order spinner drives the symbol text through the shared arrayMeasureSymbol. Restoring a
 * stored counter therefore runs these steps in order, and the later steps are timed posts on a
 * Handler.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * Set fragment Edit of the app.
 */

public class FragmentCounterEdit extends Fragment
{
  /**
   * Row id to edit. It is -1 when the arguments lack "COUNTER_ITEM" and stays 0 when there are no
   * arguments, and only -1 skips loading.
   */
  private long counterId;
  private EditText inputCounterName;
  private Spinner inputCategoryName;
  private ImageView buttonNewCategory;
  private Spinner inputMeasurement;
  private Spinner inputMeasureOrder;
  private EditText inputMeasureSymbol;
  private EditText inputMinValue;
  private EditText inputMaxValue;
  private EditText inputStartValue;

  /**
   * Both are set by setMeasurementSpinners() for the selected measurement. The order listener
   * reads the symbol array at the same index as the chosen order.
   */
  private String[] arrayMeasureOrder;
  private String[] arrayMeasureSymbol;

  private ScrollView myScrollView;
  private FloatingActionButton myActionButton;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    final Bundle bundle = getArguments();
    if ( bundle != null ) {
      counterId = bundle.getLong( "COUNTER_ITEM", -1L );
    }
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    final View view = inflater.inflate( R.layout.fragment_counter, container, false );

    inputCounterName = view.findViewById( R.id.input_text_name );
    inputCategoryName = view.findViewById( R.id.input_text_category );
    buttonNewCategory = view.findViewById( R.id.button_add_category );
    inputMeasurement = view.findViewById( R.id.input_text_measurement );
    inputMeasureOrder = view.findViewById( R.id.input_text_measure_orders );
    inputMeasureSymbol = view.findViewById( R.id.input_text_measure_symbol );
    inputMinValue = view.findViewById( R.id.input_text_min_value );
    inputMaxValue = view.findViewById( R.id.input_text_max_value );
    inputStartValue = view.findViewById( R.id.input_text_start_value );
    myScrollView = view.findViewById( R.id.scroll_view );
    myActionButton = view.findViewById( R.id.fab_new_counter );

    return view;
  }

  @Override
  public void onResume() {
    // The listeners go on before the spinners get data, so selections made while the form is
    // filled reach them. Because this runs on every resume, the form is refilled from the stored
    // counter each time.
    setListeners();
    setStandardData();
    super.onResume();
  }

  private void setStandardData() {

    // Categories
    DBTableCategories myDBTableCategories = new DBTableCategories( getContext() );
    myDBTableCategories.open();
    // Categories are listed by name, and the counter's stored "cat" text is later matched against
    // these strings.
    ArrayAdapter<String> adapterCategories = new ArrayAdapter<>( getContext(), R.layout.item_list_spinner, myDBTableCategories.getCategoriesArray() );
    adapterCategories.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    inputCategoryName.setAdapter( adapterCategories );
    myDBTableCategories.close();

    // Measurements
    ArrayAdapter<String> adapterMeasurement =
        new ArrayAdapter<>( getContext(), R.layout.item_list_spinner, getResources().getStringArray( R.array.measure_measurement ) );
    adapterMeasurement.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    inputMeasurement.setAdapter( adapterMeasurement );

    setCurrentCounterData();
  }

  /**
   * Set counter data.
   */
  private void setCurrentCounterData() {

    // Only -1 means there is no counter to load, so any other id, including 0, is queried.
    if ( counterId != -1L ) {

      DBTableCounters myDBTable = new DBTableCounters( getContext() );
      myDBTable.open();
      Cursor mCursor = myDBTable.getCounter( counterId );

      if ( mCursor != null ) {
        // Each returned row overwrites the form, so if several rows come back, the last one is
        // shown.
        while ( mCursor.moveToNext() ) {

          // Name
          inputCounterName.setText( mCursor.getString( mCursor.getColumnIndexOrThrow( "name" ) ) );

          // Category
          for ( int i = 0; i < inputCategoryName.getCount(); i++ ) {
            // This is an exact string match. If no entry matches, the category spinner keeps its
            // current selection.
            if ( inputCategoryName.getItemAtPosition( i )
                                  .toString()
                                  .equals( mCursor.getString( mCursor.getColumnIndexOrThrow( "cat" ) ) ) ) {
              inputCategoryName.setSelection( i );
              break;
            }
          }

          // Measurement: aka array_measure
          String myMeasure = mCursor.getString( mCursor.getColumnIndexOrThrow( "measure" ) );
          String myOrder = mCursor.getString( mCursor.getColumnIndexOrThrow( "measure_orders" ) );
          String mySymbol = mCursor.getString( mCursor.getColumnIndexOrThrow( "measure_text" ) );
          setMeasurementSpinners( myMeasure, myOrder, mySymbol );

          // Values
          float myMinValue = mCursor.getFloat( mCursor.getColumnIndexOrThrow( "unit_min" ) );
          float myMaxValue = mCursor.getFloat( mCursor.getColumnIndexOrThrow( "unit_max" ) );
          float myStartValue = mCursor.getFloat( mCursor.getColumnIndexOrThrow( "start" ) );
          inputMinValue.setText( String.valueOf( myMinValue ) );
          inputMaxValue.setText( String.valueOf( myMaxValue ) );
          inputStartValue.setText( String.valueOf( myStartValue ) );

          // Whole values are shown without a decimal part: 5.0f becomes "5", while 2.5f stays
          // "2.5".
          if ( ( myMinValue % 1 ) == 0 )
            inputMinValue.setText( String.valueOf( (int) myMinValue ) );
          if ( ( myMaxValue % 1 ) == 0 )
            inputMaxValue.setText( String.valueOf( (int) myMaxValue ) );
          if ( ( myStartValue % 1 ) == 0 )
            inputStartValue.setText( String.valueOf( (int) myStartValue ) );
        }
        mCursor.close();

      }
    }
  }

  /**
   * Set right measurement spinner.
   */
  private void setMeasurementSpinners() {

    // ---------- Measurements ----------
    // If select Units string equality, set values
    if ( inputMeasurement.getSelectedItem().toString().equals( getString( R.string.array_measure_1 ) ) ) {

      // Each branch compares the displayed text with one of six measurement strings, so the
      // entries of the measurement array must equal these resources exactly to be recognised.
      arrayMeasureOrder = getResources().getStringArray( R.array.measure_orders_unit );
      arrayMeasureSymbol = getResources().getStringArray( R.array.measure_symbols_unit );

      // If select Time string equality, set values
    } else if ( inputMeasurement.getSelectedItem().toString().equals( getString( R.string.array_measure_2 ) ) ) {

      arrayMeasureOrder = getResources().getStringArray( R.array.measure_orders_time );
      arrayMeasureSymbol = getResources().getStringArray( R.array.measure_symbols_time );

      // If select Length string equality, set values
    } else if ( inputMeasurement.getSelectedItem().toString().equals( getString( R.string.array_measure_3 ) ) ) {

      arrayMeasureOrder = getResources().getStringArray( R.array.measure_orders_length );
      arrayMeasureSymbol = getResources().getStringArray( R.array.measure_symbols_length );

      // If select Weight string equality, set values
    } else if ( inputMeasurement.getSelectedItem().toString().equals( getString( R.string.array_measure_4 ) ) ) {

      arrayMeasureOrder = getResources().getStringArray( R.array.measure_orders_weight );
      arrayMeasureSymbol = getResources().getStringArray( R.array.measure_symbols_weight );

      // If select Volume string equality, set values
    } else if ( inputMeasurement.getSelectedItem().toString().equals( getString( R.string.array_measure_5 ) ) ) {

      arrayMeasureOrder = getResources().getStringArray( R.array.measure_orders_volume );
      arrayMeasureSymbol = getResources().getStringArray( R.array.measure_symbols_volume );

      // If select Currency string equality, set values
    } else if ( inputMeasurement.getSelectedItem().toString().equals( getString( R.string.array_measure_6 ) ) ) {

      arrayMeasureOrder = getResources().getStringArray( R.array.measure_orders_currency );
      arrayMeasureSymbol = getResources().getStringArray( R.array.measure_symbols_currency );
    }
    // If the selected text matches none of the six strings, both arrays keep whatever the previous
    // call set. The order adapter is replaced on every call, which drops its previous selection.
    ArrayAdapter<String> adapterOrders = new ArrayAdapter<>( getContext(), R.layout.item_list_spinner, arrayMeasureOrder );
    adapterOrders.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    inputMeasureOrder.setAdapter( adapterOrders );

  }

  /**
   * Set right order and symbol spinner.
   */
  private void setMeasurementSpinners( final String myMeasure, final String myOrder, final String mySymbol ) {
    // The three stored strings are restored by their display text. A measure not found in the
    // spinner leaves its selection as it is, and setMeasurementSpinners() then builds the orders
    // for whichever measurement is selected.
    Log.i( "myLog", "setMeasurementSpinners with " + myMeasure + ";" + myOrder + ";" + mySymbol );

    // Set the right unit
    for ( int i = 0; i < inputMeasurement.getCount(); i++ ) {
      if ( inputMeasurement.getItemAtPosition( i ).toString().equals( myMeasure ) ) {
        inputMeasurement.setSelection( i );
        Log.i( "myLog", "set selection " + i + " with measure " + myMeasure );
        break;
      }
    }

    // Set the right order
    setMeasurementSpinners();
    // Delayed so the order spinner has its new data first
    new Handler().postDelayed( new Runnable() {
      @Override
      public void run() {
        // This runs on the calling thread's looper 250 ms later. If the order spinner does not
        // list myOrder, its selection is left unchanged.
        for ( int i = 0; i < inputMeasureOrder.getCount(); i++ ) {
          if ( inputMeasureOrder.getItemAtPosition( i ).toString().equals( myOrder ) ) {
            inputMeasureOrder.setSelection( i );
            Log.i( "myLog", "set selection " + i + " with order " + myOrder );
            break;
          }
        }

      }
    }, 250 );

    // Set the right symbol
    // Delayed so it is set after the order selection has updated the symbol
    new Handler().postDelayed( new Runnable() {
      @Override
      public void run() {
        // The stored symbol may be free text typed earlier, which can differ from the array entry
        // that the order listener writes, so it is applied last.
        inputMeasureSymbol.setText( mySymbol );
      }
    }, 500 );

  }

  /**
   * Set Click listeners.
   */
  private void setListeners() {
    setMeasureListener();

    // Any touch on the scroll view hides the keyboard.
    myScrollView.setOnTouchListener( new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        // Hide keyboard
        hideKeyboard();
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
        return false;
      }
    } );

    // Button to add new category
    buttonNewCategory.setOnClickListener( new View.OnClickListener() {
      // Replacing this screen destroys its view. On return, onResume lists any newly added
      // category and reloads the stored counter into every field.
      @Override
      public void onClick( View view ) {
        // Hide keyboard
        hideKeyboard();
        // Open the new category fragment
        getFragmentManager().beginTransaction()
                            .addToBackStack( "CATEGORY_NEW" )
                            .replace( R.id.content_main, new FragmentCategoryNew() )
                            .commit();
      }
    } );

    // Button to update the counter
    myActionButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {

        final String counterName = inputCounterName.getText().toString();
        // A name of only spaces is not equal to "" and is accepted.
        if ( !counterName.equals( "" ) ) {

          final String counterCategory = inputCategoryName.getSelectedItem().toString();
          String counterMeasure = inputMeasurement.getSelectedItem().toString();
          String counterMeasureOrder = inputMeasureOrder.getSelectedItem().toString();
          String counterMeasureText = inputMeasureSymbol.getText().toString();
          float minCounterValue, maxCounterValue, startCounterValue;
          // Float.parseFloat accepts text such as "5" or "2.5". If any of the three values fails,
          // the early return also skips the hideKeyboard call at the end.
          try {
            minCounterValue = Float.parseFloat( inputMinValue.getText().toString() );
            maxCounterValue = Float.parseFloat( inputMaxValue.getText().toString() );
            startCounterValue = Float.parseFloat( inputStartValue.getText().toString() );
          } catch ( NumberFormatException e ) {
            // An empty or non-numeric value is refused and the screen stays open
            CustomSnackBar.show( getContext(), getView(), getString( R.string.update_counter_message_error ), Snackbar.LENGTH_SHORT, 1 );
            return;
          }

          DBTableCounters myDBTableCounters = new DBTableCounters( getContext() );
          myDBTableCounters.open();

          // On success the back stack is popped. On failure the screen stays so the values can be
          // corrected.
          if ( myDBTableCounters.updateCounter( counterId, counterName, counterCategory, counterMeasure, counterMeasureOrder, counterMeasureText,
                                                true, minCounterValue, maxCounterValue, startCounterValue ) ) {
            CustomSnackBar.show( getContext(), getView(), getString( R.string.update_counter_message_success ), Snackbar.LENGTH_SHORT, 0 );
            getFragmentManager().popBackStack();

          } else {

            CustomSnackBar.show( getContext(), getView(), getString( R.string.update_counter_message_error ), Snackbar.LENGTH_SHORT, 1 );
          }
          myDBTableCounters.close();

        } else {

          CustomSnackBar.show( getContext(), getView(), getString( R.string.insert_counter_name_error ), Snackbar.LENGTH_SHORT, 1 );
        }

        // Hide keyboard
        hideKeyboard();
      }
    } );

  }

  /**
   * Set listener for Measure spinner.
   */
  private void setMeasureListener() {

    // Change spinner content for symbol and order
    inputMeasurement.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {

        // Every change of measurement rebuilds the order list from that measurement's own arrays.
        setMeasurementSpinners();
      }

      @Override
      public void onNothingSelected( AdapterView<?> parent ) {
      }
    } );

    // Change text for measurement symbol
    inputMeasureOrder.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
        // The order position indexes the symbol array directly, so picking the third order writes
        // the third symbol. The symbol array must be at least as long as the order array.
        inputMeasureSymbol.setText( arrayMeasureSymbol[position] );
      }

      @Override
      public void onNothingSelected( AdapterView<?> parent ) {
      }
    } );
  }

  /**
   * Hide keyboard.
   */
  private void hideKeyboard() {

    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
    // getView() is null once the view is gone, and then hiding is skipped.
    if ( getView() != null && imm != null ) {
      imm.hideSoftInputFromWindow( getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
    }
  }
}
