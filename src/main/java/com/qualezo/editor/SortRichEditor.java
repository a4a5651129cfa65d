/*
 * Scrollable editor that keeps text boxes, image containers and add-text buttons in reading order
 * as children of one vertical content layout. Images are inserted at the cursor, which splits the
 * focused box, and add-text buttons are placed beside images so text can be typed between them
 * later. Backspace at the start of a box removes what precedes it or merges the box into the
 * previous one. getContents walks the children to export RichItem entries. Touch handling hides
 * the keyboard while dragging and reports top or bottom reached to a listener.
 */
package com.qualezo.editor;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

//可编辑文字、插入图片的富文本编辑器
public class SortRichEditor extends ScrollView {

    /**
     * Children are EditTexts, RelativeLayout image containers whose child 0 is an ImageView tagged
     * with its URL, and ImageView add-text buttons; methods here tell them apart by class alone.
     */
    public LinearLayout contentLayout;
    /**
     * Y of the last ACTION_DOWN, used to measure drag distance on move and up.
     */
    private float touchStartY;

    /**
     * 最外层的LinearLayout
     */
    private LinearLayout rootLayout;
    /**
     * 10 dp in pixels, used as item side margins and as content top and bottom padding; field
     * initializers run after the ScrollView constructor, so getContext() is already set.
     */
    private final int padding = dp(10);
    private View.OnKeyListener keyListener; // 按键侦听

    /**
     * 焦点切换监听
     */
    private View.OnFocusChangeListener focusListener;

    /**
     * Created in setupLayoutTransitions; insertEditText and the merge in onBackspacePress detach
     * it around their add or remove and reattach it afterwards.
     */
    private LayoutTransition layoutTransition; //只在图片View添加或remove时，触发transition动画
    /**
     * Target of image insertion and keyboard show or hide; set by the focus listener and also
     * directly after inserts, merges and button taps.
     */
    private EditText focusedEditText; //最近被聚焦的EditText
    /**
     * Shared counter giving each created text box, add-text button and image container its own
     * Integer tag; image ImageViews carry their URL instead.
     */
    private int tagCounter = 1;
    private UserPreferences displayInfo = UserPreferences.getInstance();
    /**
     * Screen size read once at construction and passed to Glide as the load size of every inserted
     * image.
     */
    private int screenWidth = displayInfo.getInt("screenWidth");
    private int screenHeight = displayInfo.getInt("screenHeight");

    public SortRichEditor(Context context) {
        this(context, null);
    }

    public SortRichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Listeners must exist before initContent, because createEditText attaches them to the first
     * box, and the root layout must exist before the content layout is added to it.
     */
    public SortRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
        initRootLayout();
        initContent();
    }

    /**
     * Fired from onTouchEvent when the finger lifts, chosen by scroll position and drag distance.
     */
    public interface OnBorderListener {
        void onBottomReached();
        void onTopReached();
    }

    public OnBorderListener borderListener;


    /**
     * Rounds to the nearest pixel: with density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, cast to 28.
     */
    private int dp(float value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }


    private void initRootLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The single direct child the ScrollView holds; the content layout is nested inside it.
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        addView(rootLayout);
    }

    /**
     * 初始化键盘退格键侦听和焦点侦听
     * 按下删除键时onKey会收到KEY_DOWN和KEY_UP两次事件，只处理KEY_DOWN
     */
    private void initListeners() {
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // KEYCODE_DEL 就是 Backspace（删除键）	而KEYCODE_FORWARD_DEL是numpad的delete
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        EditText edit = (EditText) v;
                        onBackspacePress(edit);
                    }
                }
                // Returning false leaves the event to the EditText, so Backspace with text before
                // the cursor still deletes normally.
                return false;
            }
        };

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs when an image container gains focus and also when it loses focus.
                if (v instanceof RelativeLayout) { // 焦点落在图片上时，隐藏键盘
                    setKeyboardVisible(false);
                } else if (v instanceof EditText) {
                    // A box losing focus leaves focusedEditText unchanged, so it keeps pointing at
                    // the last box that had focus.
                    if (hasFocus) {
                        focusedEditText = (EditText) v;
                    }
                }
            }
        };
    }

    private void initContent() {
        contentLayout = createContentLayout();
        rootLayout.addView(contentLayout);
        // Only this first box gets a hint; keepSingleEditor clears it when images are inserted
        // while it is still the only child.
        EditText firstEdit = createEditText("请填写并上传处方单、检验单、收费单、X光照等单据");
        contentLayout.addView(firstEdit);
        focusedEditText = firstEdit;
    }

    /**
     * 按下删除键且光标位于开头时，删除上一个图片，或与上一个EditText合并
     *
     * @param editText 当前的EditText
     */
    private void onBackspacePress(EditText editText) {
        int startSelection = editText.getSelectionStart();
        if (startSelection == 0) { // 光标位于开头
            int editIndex = contentLayout.indexOfChild(editText);
            // For the first child this asks for index -1, which getChildAt answers with null, so
            // Backspace in the first box does nothing here.
            View preView = contentLayout.getChildAt(editIndex - 1);
            if (null != preView) {// 存在上一个View
                // When an add-text button or image container comes before the box, it goes through
                // removeItem, which may take an adjacent button too; the box and its text stay.
                if (preView instanceof RelativeLayout || preView instanceof ImageView) {
                    removeItem(preView);
                } else if (preView instanceof EditText) {
                    String thisContent = editText.getText().toString();

                    EditText preEdit = (EditText) preView;
                    String preContent = preEdit.getText().toString();
                    // Removing the box with the transition detached makes the merge instant; the
                    // transition is restored for later image changes.
                    contentLayout.setLayoutTransition(null);
                    contentLayout.removeView(editText);
                    contentLayout.setLayoutTransition(layoutTransition);

                    // Merge example: previous "ab" and this "cd" give "abcd", with the cursor
                    // placed at 2, between the two parts.
                    preEdit.setText(preContent + thisContent); // 文字内容转移
                    preEdit.requestFocus();
                    preEdit.setSelection(preContent.length(), preContent.length());
                    focusedEditText = preEdit;
                }
            }
        }
    }

    /**
     * 移除一项，以及与其相邻的添加文字按钮（优先取上一个View）
     */
    private void removeItem(View view) {
        // While a layout animation runs the call does nothing and the view stays.
        if (!layoutTransition.isRunning()) {
            int rlIndex = contentLayout.indexOfChild(view);
            int nextIndex = rlIndex + 1; // 下一个View的索引值
            int previousIndex = rlIndex - 1; // 上一个View的索引值

            View neighbour;

            // At index 0 only the next child is checked; otherwise the previous child if it is an
            // ImageView, else the next. For example, in [Edit, Button, Image, Button], removing
            // the image at 2 also removes the button at 1. Only an ImageView neighbour is removed,
            // never a box or container.
            if (rlIndex == 0) {
                neighbour = contentLayout.getChildAt(nextIndex);
            } else {
                neighbour = contentLayout.getChildAt(previousIndex);
                if (!(neighbour instanceof ImageView)) {
                    neighbour = contentLayout.getChildAt(nextIndex);
                }
            }
            if (neighbour instanceof ImageView) {
                contentLayout.removeView(neighbour);
            }
            contentLayout.removeView(view);
        }
    }

    /**
     * 在特定位置插入EditText
     *
     * @param index   位置
     * @param editStr EditText显示的文字
     */
    public EditText insertEditText(int index, String editStr) {
        // Adding with the transition detached makes text boxes appear without animation; the box
        // is returned unfocused, so callers request focus themselves.
        EditText editText = createEditText("");
        editText.setText(editStr);
        contentLayout.setLayoutTransition(null);
        contentLayout.addView(editText, index);
        contentLayout.setLayoutTransition(layoutTransition);
        return editText;
    }

    public void clear() {
        // Removes every child, text boxes included, and re-adds nothing, so contentLayout is empty
        // afterwards.
        contentLayout.removeAllViews();
    }

    /**
     * 在特定位置插入ImageView
     *
     * @param index  这个index是contentLayout的索引
     * @param imgUrl 需要插入的URL
     * @param anim   是否立即添加，否则延迟200毫秒添加
     */
    public void insertImage(int index, final String imgUrl, boolean anim) {
        int paramsIndex;
        // A button is added wherever the new image would touch an existing container. With [Edit,
        // Image] at 1, the result is [Edit, NewImage, Button, Image]. With [Image, Edit] at 1, a
        // button goes in at 1 and the image at 2, giving [Image, Button, NewImage, Edit].
        if (index > 0) { // 不是最前面的一位，要考虑插入点上的内容情况
            if (contentLayout.getChildAt(index) instanceof RelativeLayout) { // 当前Index位置，是一个图片层，就要在前面加添加文字按钮
                addAddTextButton(index);
            }
            if (contentLayout.getChildAt(index - 1) instanceof RelativeLayout) {// 上一个位置是否为"图片"
                paramsIndex = index + 1;
                addAddTextButton(index);
            } else {
                paramsIndex = index;
            }
        } else {
            paramsIndex = index;
        }
        // At the top, a button goes first and the image follows it at index 1.
        if (paramsIndex == 0) { // 插入到最前面
            addAddTextButton(paramsIndex);
            paramsIndex++;
        }
        final RelativeLayout imageContainer = createImageItem();
        ImageView imageView = (ImageView) imageContainer.getChildAt(0);
        // The placeholder icon from createImageItem shows until Glide finishes; the URL tag is
        // what getContents reads back.
        Glide.with(getContext()).load(imgUrl).override(screenWidth, screenHeight).into(imageView);
        imageView.setTag(imgUrl);
        int finalIndex = paramsIndex;
        // true adds the image at once; false defers the add by 200 ms, using the index captured
        // now.
        if (anim) {
            contentLayout.addView(imageContainer, finalIndex);
        } else {
            contentLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    contentLayout.addView(imageContainer, finalIndex);
                }
            }, 200);
        }
    }

    public void insertImagesAtCursor(List<String> imageUrls) {
        // A null or empty list does nothing.
        if (imageUrls == null || imageUrls.isEmpty()) {
            return; // 如果imageUrls为空或者空列表，则直接返回
        }

        keepSingleEditor();

        String text = focusedEditText.getText().toString(); // 取出焦点EditText的内容
        int selectionIndex = focusedEditText.getSelectionStart();

        // 光标前的文字，去除首尾空白
        String textBeforeCursor = text.substring(0, selectionIndex).trim();
        int index = contentLayout.indexOfChild(focusedEditText); // 当前获得焦点的EditText的索引位置

        // 如果编辑框中没有文字或光标前没有文字，直接插入图片
        if (text.length() == 0 || textBeforeCursor.length() == 0) {
            insertImages(imageUrls);
        } else {
            // 将当前编辑框更新为光标前的文本
            focusedEditText.setText(textBeforeCursor);

            // 获取剩余文本（从选择点开始到文本末尾的部分），并处理空白字符
            String textAfterCursor = text.substring(selectionIndex).trim();

            // 如果当前编辑框是最后一项，或者剩余文本长度不为零，则插入新编辑框
            if (contentLayout.getChildCount() - 1 == index || textAfterCursor.length() > 0) {
                focusedEditText = insertEditText(index + 1, textAfterCursor); // 插入新编辑框
                focusedEditText.requestFocus(); // 请求焦点
                focusedEditText.setSelection(0); // 设置光标在新编辑框的开头

                // 依次插入图片
                insertImages(imageUrls);
            } else {
                // 光标后没有文字且后面还有其他View时，图片依次插入到当前编辑框之后
                int insertAt = index + 1;
                for (String imageUrl : imageUrls) {
                    int countBefore = contentLayout.getChildCount();
                    insertImage(insertAt, imageUrl, true);
                    insertAt += contentLayout.getChildCount() - countBefore;
                }
            }
        }
    }

    private void insertImages(List<String> imageUrls) {
        for (int i = 0; i < imageUrls.size(); i++) {
            String imageUrl = imageUrls.get(i);
            // The index is re-read on each round, so each image lands directly above the box and
            // after the previous one, keeping list order.
            int focusIndex = contentLayout.indexOfChild(focusedEditText); // 获取焦点EditText索引位置
            insertImage(focusIndex, imageUrl, true); // 立即插入图片
        }
    }

    /**
     * 创建新的EditText
     *
     * @param hint 提示文字
     * @return 新建的EditText
     */
    private EditText createEditText(String hint) {
        // A BackspaceEditText, so soft-keyboard deletions reach keyListener; every box shares the
        // same two listeners.
        EditText editText = new BackspaceEditText(getContext());
        editText.setTag(tagCounter++);
        editText.setHint(hint);
        editText.setGravity(Gravity.TOP);
        editText.setCursorVisible(true);
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setTextSize(14);
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(focusListener);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.leftMargin = padding;
        editParams.rightMargin = padding;
        editText.setLayoutParams(editParams);
        return editText;
    }

    /**
     * 显示或隐藏软键盘
     */
    public void setKeyboardVisible(boolean visible) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both directions act on focusedEditText: showing forces the keyboard for it, and hiding
        // uses its window token.
        if (visible) {
            inputMethodManager.showSoftInput(focusedEditText, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(focusedEditText.getWindowToken(), 0);
        }
    }

    /**
     * 在末尾添加文本输入框
     */
    public void addEditText() {
        // Appends at the end with no add-text button and no focus request, and makes the box the
        // insertion target.
        EditText editText = createEditText("");
        contentLayout.addView(editText);
        focusedEditText = editText;
    }


    private LinearLayout createContentLayout() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 创建一个垂直方向的LinearLayout布局作为内容布局
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setPadding(0, padding, 0, padding);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setLayoutParams(lp);
        // Attaches the shared transition, so adds and removals animate unless a method detaches it
        // first.
        setupLayoutTransitions(contentLayout);
        return contentLayout;
    }

    /**
     * 设置布局过渡
     */
    private void setupLayoutTransitions(LinearLayout contentLayout) {
        layoutTransition = new LayoutTransition();
        contentLayout.setLayoutTransition(layoutTransition);
        // 300 ms per animation; removeItem refuses to act while it is still running.
        layoutTransition.setDuration(300);
    }

    /**
     * 创建点击后在其位置插入文本框的按钮
     */
    private ImageView createAddTextButton() {
        final ImageView addTypeImg = new ImageView(getContext());
        addTypeImg.setTag(tagCounter++);
        addTypeImg.setImageResource(R.mipmap.icon_add_text);
        addTypeImg.setScaleType(ImageView.ScaleType.FIT_START);
        addTypeImg.setClickable(true);
        addTypeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read before removal, so the new empty box takes the button's slot;
                // it is then focused and the keyboard shown.
                int currentIndex = contentLayout.indexOfChild(addTypeImg);
                contentLayout.removeView(addTypeImg);
                EditText newEmptyEdit = insertEditText(currentIndex, "");
                // 请求焦点
                newEmptyEdit.setFocusable(true);
                newEmptyEdit.setFocusableInTouchMode(true);
                newEmptyEdit.requestFocus();
                focusedEditText = newEmptyEdit;
                setKeyboardVisible(true);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        addTypeImg.setLayoutParams(params);
        return addTypeImg;
    }

    private void addAddTextButton(int index) {
        contentLayout.addView(createAddTextButton(), index);
    }

    /**
     * 创建呈现动态添加的图片的RelativeLayout
     */
    private RelativeLayout createImageItem() {
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(getContext());
        // The ImageView is child 0 of the container, and insertImage and getContents rely on that
        // position.
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(R.mipmap.icon_empty_photo);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.addView(imageView);
        relativeLayout.setTag(tagCounter++);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }


    /**
     * 只剩一个EditText且它是焦点EditText时，清除它的提示文字
     */
    private void keepSingleEditor() {
        View view = contentLayout.getChildAt(0);
        // Acts only when the focused box is the sole child, clearing its hint before images are
        // inserted.
        if (contentLayout.getChildCount() == 1 && view == focusedEditText) {
            focusedEditText = ((EditText) view);
            focusedEditText.setHint("");
        }
    }


    /**
     * 获取富文本内容
     *
     * @return 富文本对象列表
     */
    public List<RichItem> getContents() {
        List<RichItem> dataList = new ArrayList<>();
        // One RichItem per child, in order. Add-text buttons match neither branch, so they yield
        // an item with both fields null.
        for (int i = 0, childCount = contentLayout.getChildCount(); i < childCount; i++) {
            View itemView = contentLayout.getChildAt(i);
            RichItem item = new RichItem();
            if (itemView instanceof EditText) {
                item.setText(((EditText) itemView).getText().toString());
            } else if (itemView instanceof RelativeLayout) {
                ImageView imageView = (ImageView) ((RelativeLayout) itemView).getChildAt(0);
                item.setImageUrl(imageView.getTag().toString());
            }
            dataList.add(item);
        }
        return dataList;
    }

    /**
     * 获得图片数量
     * @return 图片数量
     */
    public int getImageCount() {
        // Counts image containers only; boxes and buttons are skipped.
        int count = 0;
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contentLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                count++;
            }
        }

        return count;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The raw action is compared, so secondary-pointer actions fall to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                Log.e("SortRichEditor", "触摸的点"+touchStartY);
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - touchStartY;
                // A drag of 8 pixels or more in either direction hides the keyboard, checked on
                // every move event.
                if (Math.abs(distance) >= 8){
                    setKeyboardVisible(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e("SortRichEditor","离开时的距离"+ev.getY());
                Log.e("SortRichEditor","getScrollY()="+getScrollY());
                // Child 0 of the ScrollView is rootLayout, whose measured height is compared with
                // the visible window.
                View contentView = getChildAt(0);
                // On lift, a drag of 50 pixels or more while scrolled away from the top reports
                // bottom reached, whatever the direction. Otherwise scrollY 0 reports top, even
                // after a long drag, and reaching the end of rootLayout reports bottom.
                if (Math.abs(ev.getY() - touchStartY) >= 50 && getScrollY() > 0) {
                    // 滑动距离足够且不在顶部
                    if (borderListener != null) {
                        Log.e("SortRichEditor", "执行了");
                        borderListener.onBottomReached();
                    }
                }else if (getScrollY() <= 0) {
                    // 滑动到顶部
                    Log.e("SortRichEditor", "滑动到顶部");
                    if (borderListener != null) {
                        borderListener.onTopReached();
                    }
                } else if (contentView.getMeasuredHeight() <= getScrollY() + getHeight() && getScrollY() > 0) {
                    // 滚动到底部
                    Log.e("SortRichEditor", "滑动到低部");
                    if (borderListener != null) {
                        borderListener.onBottomReached();
                    }
                }
                break;
            default:
                break;
        }
        // The event is always handed on, so normal scrolling continues.
        return super.onTouchEvent(ev);
    }


    /**
     * The public borderListener field can also be set directly; with null, no callback fires.
     */
    public void setOnBorderListener(OnBorderListener listener) {
        this.borderListener = listener;
    }
}
