package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.aremoji.R;

/**
 * Layout for each button in suggestion menu
 */
public class SuggestionButton extends LinearLayout {
    /**
     * Layout for button image in suggestion menu
     */
    private ImageView buttonImage;
    /**
     * Layout for button text in suggestion menu
     */
    private TextView buttonText;
    /**
     * Layout for the container of the button
     */
    private FrameLayout buttonContainer;

    /**
     * Constructor
     *
     * @param context
     */
    public SuggestionButton(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public SuggestionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views are added under this LinearLayout, so
        // findViewById below can find them.
        layoutInflater.inflate(R.layout.suggestion_button, this, true);
        buttonContainer = (FrameLayout) findViewById(R.id.image_text_button);
        buttonImage = (ImageView) findViewById(R.id.button_image);
        buttonText = (TextView) findViewById(R.id.button_text);
    }

    /**
     * Set the size of the button image
     *
     * @param size
     */
    public void setImageSize(int size) {
        // size is a dimension resource id converted to pixels. Width and height both use it, so
        // the image is square.
        buttonImage.getLayoutParams().width = getResources().getDimensionPixelSize(size);
        buttonImage.getLayoutParams().height = getResources().getDimensionPixelSize(size);
        // Changing the layout params in place does not trigger a new layout by itself.
        buttonImage.requestLayout();
    }

    /**
     * Set the text string of the button
     *
     * @param labelId
     */
    public void setText(int labelId) {
        buttonText.setText(labelId);
        // The label is read back after setText so the resolved text is used. The description goes
        // on the container, which is the view that takes clicks.
        buttonContainer.setContentDescription(
                buttonText.getText() + ", " + getResources().getString(R.string.button));
    }

    @Override
    public void setBackgroundResource(int resourceId) {
        // The background goes to the inner container, like the click listener, so it matches the
        // clickable area.
        buttonContainer.setBackgroundResource(resourceId);
    }

    /**
     * Set the image of the button
     *
     * @param resourceId
     */
    public void setImage(int resourceId) {
        buttonImage.setImageResource(resourceId);
    }

    /**
     * Set the image tint of the button
     *
     * @param resourceId
     */
    public void setImageTint(int resourceId) {
        // Takes a color resource id, not a color value.
        buttonImage.setColorFilter(getResources().getColor(resourceId, null));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        buttonContainer.setOnClickListener(listener);
    }

    /**
     * Set the text color of the button
     *
     * @param resourceId
     */
    public void setTextColor(int resourceId) {
        buttonText.setTextColor(getResources().getColor(resourceId, null));
    }

    /**
     * Set the text size of the button
     *
     * @param resId
     */
    public void setTextSize(int resId) {
        // getDimension already returns pixels, so the PX unit avoids scaling the size a second
        // time.
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resId));
    }
}
