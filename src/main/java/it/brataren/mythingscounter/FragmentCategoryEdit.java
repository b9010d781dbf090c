package it.brataren.mythingscounter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * Set fragment Edit of the app.
 */

public class FragmentCategoryEdit extends Fragment
{
  private static final String FRAGMENT_ICONS = "ICONS";
  private long myId;
  private String myCategoryName;
  private int myCategoryIconResource;
  private ImageView myCategoryIcon;
  private EditText myInputTextName;
  private FloatingActionButton myActionButton;

  /**
   * Order matters here: the preference first gets the saved or default icon, then
   * setCurrentCategory overwrites both the field and the preference with the stored icon whenever
   * the category row is found, unless a saved icon (a choice not yet saved) must stay. Without
   * arguments myId stays 0; arguments without "_id" give -1.
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    if ( savedInstanceState == null )
      myCategoryIconResource = R.drawable.ic_category_personal;
    else
      myCategoryIconResource = savedInstanceState.getInt( "CATEGORY_ICON", R.drawable.ic_category_personal );

    // Save current icon
    getContext().getSharedPreferences( "CATEGORY_ICON", Context.MODE_PRIVATE ).edit()
                .putInt( "CATEGORY_ICON", myCategoryIconResource ).apply();

    final Bundle bundle = getArguments();
    if ( bundle != null ) {
      myId = bundle.getLong( "_id", -1L );
    }

    setCurrentCategory( savedInstanceState != null );

    Log.i( "myLog", "Get id from bundle " + myId );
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
   * Reads the category for myId. If several rows come back, the last one wins. With no row, the
   * icon and name keep their current values, and the name may stay null. keepIcon keeps the
   * current icon instead of the stored one.
   */
  private void setCurrentCategory( boolean keepIcon ) {

    final DBTableCategories myDBTableCategories = new DBTableCategories( getContext() );
    myDBTableCategories.open();

    final Cursor cursor = myDBTableCategories.getCategory( myId );

    if ( cursor != null && cursor.getCount() > 0 ) {
      while ( cursor.moveToNext() ) {
        if ( !keepIcon )
          myCategoryIconResource = cursor.getInt( cursor.getColumnIndex( "icon" ) );
        myCategoryName = cursor.getString( cursor.getColumnIndex( "name" ) );

        // Save current icon
        getContext().getSharedPreferences( "CATEGORY_ICON", Context.MODE_PRIVATE ).edit()
                    .putInt( "CATEGORY_ICON", myCategoryIconResource ).apply();
      }
    }
    if ( cursor != null )
      cursor.close();

    myDBTableCategories.close();
  }

  /**
   * The icon comes from the shared preference, not the field, so a value stored there while the
   * icon list covered this fragment is what shows on return. The name field is refilled from
   * myCategoryName on every resume, so typed text that was not saved is replaced.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Get current icon
    myCategoryIconResource = getContext().getSharedPreferences( "CATEGORY_ICON", Context.MODE_PRIVATE )
                                         .getInt( "CATEGORY_ICON", R.drawable.ic_category_personal );

    myCategoryIcon.setImageResource( myCategoryIconResource );
    myInputTextName.setText( myCategoryName );
  }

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
      }
    } );

    // Button to update the category
    myActionButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        updateCategory();
      }
    } );
  }

  /**
   * Update category.
   */
  private void updateCategory() {

    final int categoryIcon = myCategoryIconResource;
    final String categoryNamePrev = myCategoryName;
    final String categoryNameNew = myInputTextName.getText().toString();

    // Only an exactly empty name is refused; a name made only of spaces passes.
    if ( categoryNameNew.equals( "" ) ) {
      CustomSnackBar.show( getContext(), getView(), getString( R.string.insert_counter_name_error ), Snackbar.LENGTH_SHORT, 1 );
      return;
    }

    final DBTableCategories myDBTableCategories = new DBTableCategories( getContext() );
    myDBTableCategories.open();

    // Counters are renamed from the old to the new category name only after the category row
    // itself is updated, so counters that refer to the category by name stay in step.
    if ( myDBTableCategories.updateCategory( myId, categoryIcon, categoryNameNew ) ) {

      CustomSnackBar.show( getContext(), getView(), getString( R.string.update_category_message_success ), Snackbar.LENGTH_SHORT, 0 );

      final DBTableCounters myDBTableCounters = new DBTableCounters( getContext() );
      myDBTableCounters.open();
      myDBTableCounters.updateCounterCategory( categoryNamePrev, categoryNameNew );
      myDBTableCounters.close();

    } else {

      CustomSnackBar.show( getContext(), getView(), getString( R.string.update_category_message_error ), Snackbar.LENGTH_SHORT, 1 );
    }

    // The previous screen is shown again whatever the outcome; the snackbar is the only sign of a
    // failed update.
    myDBTableCategories.close();

    // Back to list
    getFragmentManager().popBackStack();
  }

  /**
   * Open fragment with icons to select.
   */
  private void openFragmentIcons() {
    getFragmentManager().beginTransaction()
                        .addToBackStack( FRAGMENT_ICONS )
                        .replace( R.id.content_main, new FragmentIconsView() )
                        .commit();
  }
}
