/*
 * Shows a Snackbar for the given view and duration with centred text, coloured as success when
 * type is 0 and as error for any other type. Nothing is shown when either the context or the view
 * is null.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

class CustomSnackBar {

    static public void show (Context context, View viewComponent, String text, int length, int type){

        if ( context != null && viewComponent != null) {

            Snackbar mySnackbarTemp = Snackbar.make(viewComponent, text, length);

            // Looks up the Material library's own text view inside the Snackbar so its colour and
            // alignment can be changed.
            TextView snackBarTextView = mySnackbarTemp.getView().findViewById(R.id.snackbar_text);

            if (type == 0) {
                snackBarTextView.setTextColor(ContextCompat.getColor(context, R.color.textColorSuccess));
            }else {
                snackBarTextView.setTextColor(ContextCompat.getColor(context, R.color.textColorError));
            }

            snackBarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            mySnackbarTemp.show();
        }
    }

}
