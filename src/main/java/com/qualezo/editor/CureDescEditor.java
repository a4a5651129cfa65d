/*
 * Implements a scrollable editor in which text fields and image blocks alternate inside one
 * vertical contentLayout. The tree is ScrollView, then rootLayout, then contentLayout plus a media
 * section; contentLayout starts with an image placeholder and a tip field. currentEditText marks
 * where pictures go and is updated by the focus listener, by merges and by insertions.
 * insertPictures splits that field at the caret and adds images through insertImage, which places
 * add-text buttons between adjacent images. Backspace at a field's start removes the image above
 * it or merges the field into the previous one, and getContentItems reads the children back in
 * order.
 */
package com.qualezo.editor;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CureDescEditor extends ScrollView {

    /**
     * Field initializers run before the constructor body, so these pixel sizes are ready before
     * any init method uses them.
     */
    private final int largeMargin = dpToPx(20);
    private final int smallMargin = dpToPx(10);
    public LinearLayout contentLayout;
    public RecyclerView mediaRecycler;
    public View mediaView;
    ListIndexCallback pictureListener;
    public View addImageView;
    /**
     * Supplies a distinct Integer tag, starting at 1, to each field, add-text button and image
     * wrapper created here. The images inside wrappers carry their path as tag instead.
     */
    private int idCounter = 1;
    private OnKeyListener keyListener;
    private OnFocusChangeListener focusListener;
    private EditText currentEditText;
    private EditText tipEditText;
    private LayoutTransition layoutTransition;
    private View imagePlaceholder;
    public boolean placeholderRemoved = false;
    private LinearLayout rootLayout;
    private float touchStartY;
    private int imageWidth = DensityUtils.dp2px(getContext(), 112);
    private int imageHeight = DensityUtils.dp2px(getContext(), 90);

    public CureDescEditor(Context context) {
        this(context, null);
    }

    public CureDescEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CureDescEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Listeners must exist first, because createEditText, reached from initDefaultViews,
        // attaches keyListener and focusListener to each field. In the other order, fields would
        // get null listeners.
        initListeners();

        // initRootLayout has to run before the next two calls, which add contentLayout and the
        // media view into rootLayout.
        initRootLayout();
        initDefaultViews();
        initMediaLayout();
    }


    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private EditText createEditText(String hintText) {
        EditText editText = new BackspaceEditText(getContext());
        // This Integer tag is distinct from image paths; getContentItems tells children apart by
        // class, not by tag.
        editText.setTag(idCounter++);
        editText.setHint(hintText);
        editText.setGravity(Gravity.TOP);
        editText.setCursorVisible(true);
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setTextSize(14);
        // All fields share these two listeners, which is how focus updates currentEditText and how
        // DEL reaches mergeWithPrevious.
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(focusListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = smallMargin;
        layoutParams.rightMargin = smallMargin;
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    private void addAddButton(int index) {
        contentLayout.addView(createAddButton(), index);

    }

    /**
     * 光标在开头时按删除键：移除前面的图片，或把本段文字并入前一个输入框
     */
    private void mergeWithPrevious(EditText editText) {
        int editStart = editText.getSelectionStart();
        // For the top child, currentIndex - 1 is -1, and getChildAt then returns null, so the null
        // check below covers the first field.
        if (editStart == 0) {
            final int currentIndex = contentLayout.indexOfChild(editText);
            View preView = contentLayout.getChildAt(currentIndex - 1);
            if (preView != null) {
                // A RelativeLayout here is an image wrapper; a bare ImageView is an add-text
                // button, and both go through removeImage.
                if (preView instanceof RelativeLayout || preView instanceof ImageView) {
                    removeImage(preView);
                } else if (preView instanceof EditText) {
                    String currentText = editText.getText().toString();
                    final EditText preEdit = (EditText) preView;
                    String preText = preEdit.getText().toString();
                    // The transition is detached so the field disappears at once, then reattached
                    // so later changes animate again.
                    contentLayout.setLayoutTransition(null);
                    contentLayout.removeView(editText);
                    contentLayout.setLayoutTransition(layoutTransition);
                    // For example, preText "ab" and currentText "cd" give "abcd" with the caret at
                    // 2, between the two joined parts.
                    preEdit.setText(preText + currentText);
                    preEdit.requestFocus();
                    preEdit.setSelection(preText.length(), preText.length());
                    currentEditText = preEdit;
                }
            }
        }
    }

    /**
     * Each image goes in at currentEditText's index and pushes that field down. With insertImage's
     * button rule, paths [A, B] end as A, add-text button, B, then the field.
     */
    public void insertImages(List<String> imagePaths) {
        for (int i = 0; i < imagePaths.size(); i++) {
            String imagePath = imagePaths.get(i);
            insertImage(contentLayout.indexOfChild(currentEditText), imagePath, true);
        }
    }

    private void initRootLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        rootLayout.setLayoutParams(layoutParams);
        addView(rootLayout);

    }

    private void initListeners() {
        keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of DEL is handled, so one press triggers a single merge rather
                // than one for down and one for up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        EditText editText = (EditText) v;
                        mergeWithPrevious(editText);
                    }
                }
                // Returning false lets the field still process the key in its normal way.
                return false;
            }
        };

        focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof RelativeLayout) {
                    toggleKeyboard(false);
                } else if (v instanceof EditText && hasFocus) {
                    // Only gaining focus updates currentEditText, so it keeps pointing at the last
                    // focused field after focus moves elsewhere.
                    currentEditText = (EditText) v;
                }
            }
        };
    }

    private void initDefaultViews() {
        contentLayout = createContentLayout();
        rootLayout.addView(contentLayout);
        // The placeholder's image_add child is made public as addImageView; removePlaceholder
        // later takes the whole placeholder out.
        imagePlaceholder = View.inflate(getContext(), R.layout.image_place, null);
        addImageView = imagePlaceholder.findViewById(R.id.image_add);
        contentLayout.addView(imagePlaceholder);
        tipEditText = createEditText("请详细填写药品名、药品用法、服药反应、手术康复等信息(记得上传药品图片哦)");
        contentLayout.addView(tipEditText);
        // The tip field is the initial target for insertPictures until another field takes focus.
        currentEditText = tipEditText;
    }

    private void initMediaLayout() {
        mediaView = ContextHelper.inflateView(R.layout.media_layout);
        mediaRecycler = (RecyclerView) mediaView.findViewById(R.id.media_recycle);
        // INVISIBLE, unlike GONE, keeps the media section's space in the layout while it is
        // hidden.
        mediaView.setVisibility(INVISIBLE);
        rootLayout.addView(mediaView);
    }

    private LinearLayout createContentLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(0, smallMargin, 0, smallMargin);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(layoutParams);
        // setupLayoutTransitions stores the transition in the layoutTransition field, which
        // insertTextAt and mergeWithPrevious detach and reattach on this layout.
        setupLayoutTransitions(layout);
        return layout;
    }

    private ImageView createAddButton() {
        final ImageView addButton = new ImageView(getContext());
        addButton.setTag(idCounter++);
        addButton.setImageResource(R.mipmap.icon_add_text);
        addButton.setScaleType(ImageView.ScaleType.FIT_START);
        addButton.setClickable(true);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's index is read before removal so that the new field takes exactly
                // its slot; for example, a button at 3 is removed and the field is inserted at 3.
                int index = contentLayout.indexOfChild(addButton);
                contentLayout.removeView(addButton);
                EditText editText = insertTextAt(index, "");
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                // Focusing and recording the new field means a following insertPictures splits
                // this field, and the keyboard opens for it.
                currentEditText = editText;
                toggleKeyboard(true);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = smallMargin;
        addButton.setLayoutParams(layoutParams);
        return addButton;
    }

    private RelativeLayout createImageWrapper() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = largeMargin;
        layoutParams.bottomMargin = largeMargin;
        final ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        // This icon shows until insertImage's Glide load replaces it. The wrapper's first child
        // must stay this ImageView, because the click handler, getContentItems and insertImage all
        // read getChildAt(0).
        imageView.setImageResource(R.mipmap.icon_empty_photo);

        final RelativeLayout imageContainer = new RelativeLayout(getContext());
        imageContainer.addView(imageView);
        imageContainer.setTag(idCounter++);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = smallMargin;
        params.rightMargin = smallMargin;
        imageContainer.setLayoutParams(params);
        return imageContainer;
    }

    private void resetHintIfSingle() {
        View firstView = contentLayout.getChildAt(0);
        // Acts only when contentLayout holds just the focused field, clearing its hint before
        // pictures are added.
        if (contentLayout.getChildCount() == 1 && firstView == currentEditText) {
            currentEditText = (EditText) firstView;
            currentEditText.setHint("");
        }
    }

    private void setupLayoutTransitions(LinearLayout layout) {
        layoutTransition = new LayoutTransition();
        layout.setLayoutTransition(layoutTransition);
        // Adds and removals on contentLayout animate for 300 ms; removeImage does nothing while
        // such an animation runs.
        layoutTransition.setDuration(300);
    }

    public void insertImage(int index, final String imagePath, boolean immediately) {
        // Keeps images apart with add-text buttons. [field, img] with index 1 becomes [field, new
        // img, button, img]. [field, img, field] with index 2 gets a button at 2 and the insertion
        // point moves to 3, giving [field, img, button, new img, field]. At index 0 neither check
        // runs.
        if (index > 0) {
            if (contentLayout.getChildAt(index) instanceof RelativeLayout) {
                addAddButton(index);
            }
            if (contentLayout.getChildAt(index - 1) instanceof RelativeLayout) {
                addAddButton(index);
                index++;
            }
        }
        final RelativeLayout imageContainer = createImageWrapper();
        final ImageView imageView = (ImageView) imageContainer.getChildAt(0);
        Glide.with(getContext()).load(imagePath).placeholder(R.drawable.default_picture).centerCrop().override(imageWidth, imageHeight).into(imageView);
        // The path tag is what the click handler and getContentItems read back for this image.
        imageView.setTag(imagePath);
        imageView.setOnClickListener(new OnClickListener() {
            private String tag;

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                int count = contentLayout.getChildCount();
                // Walks only image wrappers, so the gallery holds each image path in display
                // order. With [field, imgA, button, imgB], tapping imgB reports [A, B] and index
                // 1.
                for (int j = 0; j < contentLayout.getChildCount(); j++) {
                    if (contentLayout.getChildAt(j) instanceof RelativeLayout) {
                        tag = (String) ((RelativeLayout) contentLayout.getChildAt(j)).getChildAt(0).getTag();
                        list.add(tag);
                    }
                }
                // indexOf matches by equals, so with duplicate paths the first occurrence's
                // position is reported.
                int index = list.indexOf(imageView.getTag());
                pictureListener.onItemsReceived(list, index);

            }
        });
        // When immediately is false, the add happens 200 ms later at the index computed now. Children
        // inserted or removed in between shift where it lands.
        if (immediately) {
            contentLayout.addView(imageContainer, index);
        } else {
            final int finalIndex = index;
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.addView(imageContainer, finalIndex);
                }
            }, 200);
        }

    }

    public void clearContent() {
        contentLayout.removeAllViews();

    }

    public void removeImage(View view) {
        // While a layout animation is running, the call removes nothing, so a DEL press during the
        // 300 ms animation has no effect.
        if (!layoutTransition.isRunning()) {
            int index = contentLayout.indexOfChild(view);
            View preView = null;
            View nextView = null;
            // Along with the wrapper, at most one neighbouring ImageView is removed: the one
            // before if present, else the one after; at index 0 only the one after is checked. For
            // example, in [field, img, button, img], removing the first img drops the button,
            // leaving [field, img].
            if (index == 0) {
                nextView = contentLayout.getChildAt(index + 1);
                if (nextView instanceof ImageView) {
                    contentLayout.removeView(nextView);
                }
            } else {
                preView = contentLayout.getChildAt(index - 1);
                if (preView instanceof ImageView) {
                    contentLayout.removeView(preView);
                } else {
                    nextView = contentLayout.getChildAt(index + 1);
                    if (nextView instanceof ImageView) {
                        contentLayout.removeView(nextView);
                    }
                }
            }

            contentLayout.removeView(view);
        }
    }

    public EditText insertTextAt(int index, String defaultText) {
        final EditText editText = createEditText("");
        editText.setText(defaultText);
        // The transition is detached so the new field appears at once, keeping the indexes the
        // caller uses next settled.
        contentLayout.setLayoutTransition(null);
        contentLayout.addView(editText, index);
        contentLayout.setLayoutTransition(layoutTransition);
        return editText;
    }

    public void insertPictures(List<String> imagePaths) {
        // Null or empty input leaves the editor unchanged.
        if (imagePaths == null || imagePaths.isEmpty()) return;
        resetHintIfSingle();
        int selection = currentEditText.getSelectionStart();
        String text = currentEditText.getText().toString();
        // The text is split at the selection start and both parts are trimmed. For example, "ab
        // cd" with the caret at 3 gives "ab" and "cd", so the whitespace around the split is lost.
        String textBeforeSelection = text.substring(0, selection).trim();
        final int curIndex = contentLayout.indexOfChild(currentEditText);
        // When only whitespace precedes the caret, the field is not split and the images go above
        // it.
        if (text.length() == 0 || textBeforeSelection.length() == 0) {
            insertImages(imagePaths);
        } else {
            currentEditText.setText(textBeforeSelection);
            String textAfterSelection = text.substring(selection).trim();
            boolean isLast = contentLayout.getChildCount() - 1 == curIndex;
            // A field for the tail is created when there is tail text or this field is last, and
            // the images then go between the two fields. For example, "abc|def" becomes field
            // "abc", the images, then field "def".
            if (isLast || textAfterSelection.length() > 0) {
                EditText editText = insertTextAt(curIndex + 1, textAfterSelection);
                currentEditText = editText;
                editText.requestFocus();
                editText.setSelection(0);
                insertImages(imagePaths);
            } else {
                // No text after the caret and more views below: the images go right after this
                // field, in order.
                int insertAt = curIndex + 1;
                for (String imagePath : imagePaths) {
                    int countBefore = contentLayout.getChildCount();
                    insertImage(insertAt, imagePath, true);
                    // insertAt grows by the number of children insertImage added, which is 1 for
                    // the image alone or 2 when an add-text button came with it, so the next image
                    // follows the previous one.
                    insertAt += contentLayout.getChildCount() - countBefore;
                }
            }
        }
    }

    public void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Shows the keyboard for currentEditText, the field that receives typed text and
            // pictures.
            imm.showSoftInput(currentEditText, InputMethodManager.SHOW_FORCED);
        } else {
            // Hiding uses currentEditText's window token, so it works as long as that field is
            // attached to a window.
            imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
        }
    }

    public void removePlaceholder() {
        contentLayout.removeView(imagePlaceholder);
        placeholderRemoved = true;
    }

    public void addDescriptionField() {
        // Appended at the end and made the target for later picture insertion.
        EditText textField = createEditText("请对单据进行描述");
        contentLayout.addView(textField);
        currentEditText = textField;
    }

    public List<RichItem> getContentItems() {
        List<RichItem> items = new ArrayList<>();
        // Produces one RichItem per child in order. Add-text buttons and the placeholder are still
        // added as items on which neither setter is called.
        for (int c = 0; c < contentLayout.getChildCount(); c++) {
            View itemView = contentLayout.getChildAt(c);
            RichItem item = new RichItem();
            if (itemView instanceof EditText) {
                EditText editText = (EditText) itemView;
                item.setText(editText.getText().toString());
            } else if (itemView instanceof RelativeLayout) {
                ImageView imageView = (ImageView) ((RelativeLayout) itemView).getChildAt(0);
                Object dataTag = imageView.getTag();
                // The wrapper's first child holds the image path as its tag, set in insertImage.
                item.setImageUrl(dataTag.toString());
            }
            items.add(item);
        }
        return items;
    }

    public int getImageCount() {
        int count = 0;
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Counts RelativeLayout children of contentLayout; image wrappers are RelativeLayouts.
            if (contentLayout.getChildAt(i) instanceof RelativeLayout) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float touchEndY = ev.getY();
                float delta = Math.abs(touchEndY - touchStartY);
                // A vertical move of 8 px or more from the touch-down point hides the keyboard,
                // and the event still reaches ScrollView for scrolling.
                if (delta >= 8) {
                    toggleKeyboard(false);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnPreViewPictureListener(ListIndexCallback listIndexCallback) {
        this.pictureListener = listIndexCallback;

    }

    public void setTipEditTextHint(String hint) {
        // Affects only the tip field created in initDefaultViews, not fields added later.
        tipEditText.setHint(hint);
    }

}
