package it.brataren.mythingscounter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * One button of a swipe menu: an icon on the app's action colours, with a width in pixels.
 */
public class SwipeMenuItem {

    private final Context myContext;
    // Colour resources, 0 while not set
    private int myBackground;
    private int myBackgroundPressed;
    private int myWidth;
    private int myIcon;

    public SwipeMenuItem(Context context) {
        myContext = context;
    }

    public void setBackground() {
        myBackground = R.color.buttonActionBackground;
    }

    public void setBackgroundPressed() {
        myBackgroundPressed = R.color.buttonActionBackgroundPressed;
    }

    public void setWidth(int width) {
        myWidth = width;
    }

    public void setIcon(int icon) {
        myIcon = icon;
    }

    int getWidth() {
        return myWidth;
    }

    /**
     * The button view; it shows the pressed colour while pressed and the normal one otherwise.
     */
    ImageView createView() {
        ImageView button = new ImageView(myContext);
        StateListDrawable background = new StateListDrawable();
        if (myBackgroundPressed != 0) {
            background.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(ContextCompat.getColor(myContext, myBackgroundPressed)));
        }
        if (myBackground != 0) {
            background.addState(new int[0], new ColorDrawable(ContextCompat.getColor(myContext, myBackground)));
        }
        button.setBackground(background);
        if (myIcon != 0) {
            button.setImageResource(myIcon);
        }
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setLayoutParams(new LinearLayout.LayoutParams(myWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }
}
