/*
 * Lets the user create a category from a name and an icon. The chosen icon passes through a
 * private shared preference under the key "CATEGORY_ICON". onCreate writes the starting value
 * there, and onResume reads it back, so whatever is stored there while the icon list is on screen
 * is what the form shows and what addCategory inserts. Tapping the icon swaps in FragmentIconsView
 * on the back stack, and the action button inserts the row, reports the result in a snackbar and
 * pops back.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Set fragment New of the app.
 */

public class FragmentCategoryNew extends Fragment
{
  private static final String FRAGMENT_ICONS = "ICONS";
  /**
   * Captured once in onCreate and used by every later method, so none of them may run before
   * onCreate.
   */
  private Context context;
  private int myCategoryIconResource;
  private ImageView myCategoryIcon;
  private EditText myInputTextName;
  private FloatingActionButton myActionButton;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    context = getContext();

    // A fresh screen starts from the default icon, and after recreation the value bundled by
    // onSaveInstanceState wins; the preference is overwritten with the result either way.
    if ( savedInstanceState == null )
      myCategoryIconResource = R.drawable.ic_category_personal;
    else
      myCategoryIconResource = savedInstanceState.getInt( "CATEGORY_ICON", R.drawable.ic_category_personal );

    // Save current icon
    context.getSharedPreferences( "CATEGORY_ICON", Context.MODE_PRIVATE ).edit()
           .putInt( "CATEGORY_ICON", myCategoryIconResource ).apply();
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    final View view = inflater.inflate( R.layout.fragment_category, container, false );

    myCategoryIcon = view.findViewById( R.id.icon_category_view );
    myInputTextName = view.findViewById( R.id.input_text_name );
    myActionButton = view.findViewById( R.id.fab_button );

    setClickListeners();

    return view;
  }

  /**
   * This runs again when the icon list is popped, so the preference, not the field, decides which
   * icon is shown and later inserted.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Get current icon
    myCategoryIconResource = context.getSharedPreferences( "CATEGORY_ICON", Context.MODE_PRIVATE )
                                    .getInt( "CATEGORY_ICON", R.drawable.ic_category_personal );

    myCategoryIcon.setImageResource( myCategoryIconResource );
  }

  /**
   * Keeps the icon across recreation; onCreate reads it back under the same key.
   */
  @Override
  public void onSaveInstanceState( Bundle outState ) {
    outState.putInt( "CATEGORY_ICON", myCategoryIconResource );
    super.onSaveInstanceState( outState );
  }

  /**
   * Set Click listeners.
   */
  private void setClickListeners() {

    // Button for new icon
    myCategoryIcon.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        // Open the icon list
        openFragmentIcons();
        // Hide keyboard
        hideKeyboard();
      }
    } );

    // Button to add new category
    myActionButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        // addCategory can return early on an empty name, but the analytics event and the keyboard
        // hiding below still run in that case.
        addCategory();

        // Firebase Analytics
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance( context );
        analytics.logEvent( "NEW_CATEGORY", new Bundle() );

        // Hide keyboard
        hideKeyboard();
      }
    } );
  }

  /**
   * Hide keyboard.
   */
  private void hideKeyboard() {

    final InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
    // getView() is null once the view is gone, and then hiding is skipped.
    if ( getView() != null && imm != null ) {
      imm.hideSoftInputFromWindow( getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
    }
  }

  /**
   * Add new category.
   */
  private void addCategory() {

    final String name = myInputTextName.getText().toString();

    // An empty name keeps the screen open with an error; a name of only spaces is not equal to ""
    // and passes.
    if ( name.equals( "" ) ) {
      CustomSnackBar.show( context, getView(), getString( R.string.insert_counter_name_error ), Snackbar.LENGTH_SHORT, 1 );
      return;
    }

    final DBTableCategories myDBTableCategories = new DBTableCategories( context );
    myDBTableCategories.open();
    long id = myDBTableCategories.insertCategory( myCategoryIconResource, name );
    // An id of 0 or less is treated as a failed insert.
    if ( id > 0 ) {
      CustomSnackBar.show( context, getView(), getString( R.string.insert_category_message_success ), Snackbar.LENGTH_SHORT, 0 );
      Log.i( "myLog", "Insert new category with ID=" + id + " and NAME=" + name );
    } else {
      CustomSnackBar.show( context, getView(), getString( R.string.insert_category_message_error ), Snackbar.LENGTH_SHORT, 1 );
    }
    // The pop below follows both the success and the error message, so only the empty-name case
    // keeps this screen.
    myDBTableCategories.close();

    // Back to list
    getFragmentManager().popBackStack();
  }

  /**
   * Open fragment with icons to select.
   */
  private void openFragmentIcons() {
    // replace, not add, destroys this view, so on return onCreateView builds it again and onResume
    // picks up the icon from the preference.
    getFragmentManager().beginTransaction()
                        .addToBackStack( FRAGMENT_ICONS )
                        .replace( R.id.content_main, new FragmentIconsView() )
                        .commit();
  }
}
