/*
 * Shows a resource drawable tinted in an image view, through DrawableTintHelper's mutated copy.
 */
package utils;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class ImageTintHelper {
    /** Shows drawableId tinted with color in imageView. */
    public static void setTintedImage(Context context, int drawableId, ImageView imageView, int color) {
        imageView.setImageDrawable(DrawableTintHelper.tint(ContextCompat.getDrawable(context, drawableId), color));
    }
}
