package ua.my.im.android.myua.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ua.my.im.android.myua.R;

/**
 * A row of four message-type buttons. The selected icon is tinted with selectedColorRes and the
 * others are french_gray.
 */
public class MessageTypeSelector extends FrameLayout implements View.OnClickListener {

    public interface ItemSelectedListener {
        void itemSelected(int position);
        void itemUnselected(int position);
    }

    /**
     * This is the initial value. addSelectionForPosition matches no case for it, so every icon
     * stays gray.
     */
    public static final int NO_SELECTION = -1;
    public static final int TEXT_MESSAGE = 0;
    public static final int GALLERY_MESSAGE = 1;
    public static final int CAMERA_MESSAGE = 2;
    public static final int STICKER_MESSAGE = 3;

    private View textButton;
    private ImageView textImage;
    private View galleryButton;
    private ImageView galleryImage;
    private View cameraButton;
    private ImageView cameraImage;
    private View stickerButton;
    private ImageView stickerImage;

    /**
     * This holds a colour resource id, not a colour value. It is resolved through ContextCompat
     * each time an icon is tinted.
     */
    private int selectedColorRes = R.color.tufts_blue;

    private int selectedItemPosition = NO_SELECTION;

    private ItemSelectedListener itemSelectedListener;

    /**
     * Constructor for creating the view at runtime
     * @param context The context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public MessageTypeSelector(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes that
     * were specified in the XML file. This version uses a default style of 0, so
     * the only attribute values applied are those in the Context's Theme and the
     * given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public MessageTypeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public MessageTypeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *        supplies default values for the view, used only if
     *        defStyleAttr is 0 or can not be found in the theme. Can be 0
     *        to not look for defaults.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageTypeSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // The layout is inflated with attachToRoot false and attached with addView at the end of
        // init.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.message_type_select_view, this, false);

        textButton = v.findViewById(R.id.text_button);
        textImage = (ImageView) v.findViewById(R.id.text_image);

        galleryButton = v.findViewById(R.id.gallery_button);
        galleryImage = (ImageView) v.findViewById(R.id.gallery_image);

        cameraButton = v.findViewById(R.id.camera_button);
        cameraImage = (ImageView) v.findViewById(R.id.camera_image);

        stickerButton = v.findViewById(R.id.sticker_button);
        stickerImage = (ImageView) v.findViewById(R.id.sticker_image);

        textButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);

        // All four icons are gray before the view is shown. Every other path must also clear the
        // icons before tinting one.
        removeAllSelections();

        addView(v);
    }

    public void removeAllSelections() {
        // This only changes tints. selectedItemPosition keeps its value.
        textImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.french_gray));
        galleryImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.french_gray));
        cameraImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.french_gray));
        stickerImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.french_gray));
    }

    /**
     * This tints one icon without clearing the others or storing the position. Positions outside 0
     * to 3 do nothing.
     */
    public void addSelectionForPosition(int position) {
        switch (position) {
            case TEXT_MESSAGE:
                textImage.setColorFilter(ContextCompat.getColor(getContext(), selectedColorRes));
                break;
            case GALLERY_MESSAGE:
                galleryImage.setColorFilter(ContextCompat.getColor(getContext(), selectedColorRes));
                break;
            case CAMERA_MESSAGE:
                cameraImage.setColorFilter(ContextCompat.getColor(getContext(), selectedColorRes));
                break;
            case STICKER_MESSAGE:
                stickerImage.setColorFilter(ContextCompat.getColor(getContext(), selectedColorRes));
                break;
        }
    }

    public int getSelectedColorRes() {
        return selectedColorRes;
    }

    /**
     * The new colour applies from the next selection. An icon that is already tinted keeps its old
     * colour.
     */
    public void setSelectedColorRes(int selectedColorRes) {
        this.selectedColorRes = selectedColorRes;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Unlike a click, this does not notify the listener.
     */
    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = position;
        removeAllSelections();
        addSelectionForPosition(position);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // The old position is captured before the switch overwrites it, so it can be reported as
        // unselected.
        int previousPosition = selectedItemPosition;

        // A click from a view with any other id leaves the position unchanged.
        switch (v.getId()){
            case R.id.text_button:
                selectedItemPosition = TEXT_MESSAGE;
                break;
            case R.id.gallery_button:
                selectedItemPosition = GALLERY_MESSAGE;
                break;
            case R.id.camera_button:
                selectedItemPosition = CAMERA_MESSAGE;
                break;
            case R.id.sticker_button:
                selectedItemPosition = STICKER_MESSAGE;
                break;
        }

        removeAllSelections();
        addSelectionForPosition(selectedItemPosition);

        // The listener always gets itemUnselected and then itemSelected. On the first click the
        // unselected position is NO_SELECTION (-1). Clicking the same button again reports the
        // same position twice.
        if (itemSelectedListener != null) {
            itemSelectedListener.itemUnselected(previousPosition);
            itemSelectedListener.itemSelected(selectedItemPosition);
        }
    }
}
