/*
 * Builds a scrolling editor made of a fixed info form above editorContainer, a vertical list of
 * text fields, images wrapped in RelativeLayouts and ImageView add-text buttons that keep
 * neighbouring images apart. Every text or image operation finds its position with
 * editorContainer.indexOfChild, so positions are read again after each change. focusedEdit marks
 * the field that image insertion and keyboard toggling act on, and the focus listener, the
 * add-text button, backspace merging and the insert methods all update it. The form pickers open
 * on the activity passed to setContext, and tapping an image calls the listener given to
 * setOnPreViewPictureListener. getContentItems reads the container back, in order, as text and
 * image items.
 */
package com.qualezo.editor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.DatePickerDialog;
import com.qualezo.view.OptionPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A rich text editor that allows mixing images and text in a vertical layout.
 */
public class HeaderCureProofEditor extends ScrollView implements View.OnClickListener {

    /**
     * 10dp in pixels, used as the side margins of fields, images and buttons and as the
     * container's top and bottom padding.
     */
    private final int horizontalMargin;
    /**
     * 20dp in pixels, the top and bottom margin of each ImageView inside its image wrapper.
     */
    private final int verticalMargin;

    /**
     * The one transition object attached to editorContainer. insertTextAt and backspace merging
     * detach it, change the children and attach it again so that change is instant; removeImage
     * does nothing while it is running.
     */
    private LayoutTransition layoutTransition;
    private OnKeyListener keyListener;
    private OnFocusChangeListener focusListener;
    /**
     * The field that images are inserted around and that the keyboard is shown for. It starts as
     * the hint field from initContent and keeps pointing at the last field that gained focus.
     */
    private EditText focusedEdit;
    /**
     * Each field, image wrapper and add-text button gets the next integer as its tag, starting at
     * 1.
     */
    private int tagCounter = 1;
    /**
     * The Y position of the last ACTION_DOWN, which onTouchEvent measures drags against.
     */
    private float touchStartY;

    private Activity activity;
    public EditText titleEdit;
    public TextView caseTypeView;
    public EditText doctorEdit;
    public EditText hospitalEdit;
    public TextView statusView;
    public TextView genderView;
    public TextView departmentView;
    public TextView ageView;
    public TextView timeView;
    private LinearLayout rootLayout;
    public LinearLayout editorContainer;
    private UserPreferences displayConfig = UserPreferences.getInstance();
    public View firstVisitInfo;
    public View firstVisitDivider;
    /**
     * 112 by 90 dp in pixels, the size Glide decodes each thumbnail to.
     */
    private int imageWidth;
    private int imageHeight;
    
    /**
     * Captured once at construction, so the date picker's last year and default date are the
     * values from when this view was built.
     */
    private Calendar calendar;
    /**
     * An inflated placeholder added as the container's first child. It stays there until
     * removeImagePlaceholder removes it and sets imagePlaceRemoved.
     */
    private View imagePlaceView;
    public boolean imagePlaceRemoved = false;
    public View imageAddButton;

    public HeaderCureProofEditor(Context context) {
        this(context, null);
    }

    public HeaderCureProofEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: the listeners must exist before createEditText attaches them in
     * initContent, and rootLayout must exist before the form and the content container are added
     * to it. The form goes in first, so it sits above the content.
     */
    public HeaderCureProofEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        horizontalMargin = dpToPx(10);
        verticalMargin = dpToPx(20);
        imageWidth = DensityUtils.dpToPx(getContext(), 112);
        imageHeight = DensityUtils.dpToPx(getContext(), 90);
        calendar = Calendar.getInstance();

        initListeners();
        initRootLayout();
        initInfoForm();
        initContent();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    private int dpToPx(float dp) {
        Resources res = getContext().getResources();
        float density = res.getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    
	/**
	 * Returns a BackspaceEditText that is not yet in any parent, with the shared key and focus
	 * listeners, full width and side margins. It also consumes one tag.
	 */
	private EditText createEditText(String hint) {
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
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editParams.leftMargin = horizontalMargin;
		editParams.rightMargin = horizontalMargin;
		editText.setLayoutParams(editParams);
		return editText;
	}

	private void addAddTextButton(int index) {
		editorContainer.addView(createAddTextButton(), index);
	}

    /**
     * Runs only when the cursor sits at 0. A text field above is merged into, and an image wrapper
     * or add-text button above is passed to removeImage.
     */
    private void onBackspaceAtStart(EditText editText) {
        int selection = editText.getSelectionStart();
        if (selection != 0) {
            return;
        }

        int index = editorContainer.indexOfChild(editText);
        View prevView = editorContainer.getChildAt(index - 1);
        // For the first child the index is -1, and getChildAt returns null for an out-of-range
        // index, so backspace there does nothing.
        if (prevView == null) {
            return;
        }
        
        // An ImageView above the field is an add-text button. removeImage handles it together
        // with its neighbouring image.
        if (prevView instanceof RelativeLayout || prevView instanceof ImageView) {
            removeImage(prevView);
        } else if (prevView instanceof EditText) {
            String currentText = editText.getText().toString();
            EditText prevEditView = (EditText) prevView;
            String preEditString = prevEditView.getText().toString();
            editorContainer.setLayoutTransition(null);
            editorContainer.removeView(editText);
            editorContainer.setLayoutTransition(layoutTransition);
            prevEditView.setText(preEditString + currentText);
            prevEditView.requestFocus();
            prevEditView.setSelection(preEditString.length(), preEditString.length());
            // The removed field may have been focusedEdit, so focus tracking moves to the field
            // that survives.
            focusedEdit = prevEditView;
        }
    }

    /**
     * Each image goes at focusedEdit's current index, which puts it directly above the focused
     * field. The index is read again on every pass because each insertion pushes the field down,
     * so the images keep the list's order. If focusedEdit is not in the container, indexOfChild
     * gives -1 and addView treats that as an append.
     */
    public void insertImages(List<String> imagePaths) {
        for (int i = 0; i < imagePaths.size(); i++) {
            String imagePath = imagePaths.get(i);
            int index = editorContainer.indexOfChild(focusedEdit);
            addImage(index, imagePath, true);
        }
    }


    /**
     * Inflates the form, binds its public views and hides title_state. It routes the six picker
     * views to onClick, then adds the form to rootLayout.
     */
    private void initInfoForm() {
        View info = View.inflate(getContext(), R.layout.cureproof_edit_item, null);
        titleEdit = (EditText) info.findViewById(R.id.sick_title);
        caseTypeView = (TextView) info.findViewById(R.id.casename_type);
        doctorEdit = (EditText) info.findViewById(R.id.cure_doctor);
        hospitalEdit = (EditText) info.findViewById(R.id.cure_hospital);
        statusView = (TextView) info.findViewById(R.id.sick_status);
        genderView = (TextView) info.findViewById(R.id.sicker_gender);
        departmentView = (TextView) info.findViewById(R.id.cure_department);
        ageView = (TextView) info.findViewById(R.id.sicker_age);
        timeView = (TextView) info.findViewById(R.id.cure_time);
        firstVisitDivider = info.findViewById(R.id.firstVisit_info_divider);
        firstVisitInfo = info.findViewById(R.id.firstVisit_info);
        info.findViewById(R.id.title_state).setVisibility(View.GONE);
        statusView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        departmentView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        caseTypeView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        rootLayout.addView(info);
    }

    /**
     * ScrollView allows only one direct child, so the form and the content both go inside this
     * vertical layout.
     */
    private void initRootLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lp);
        this.addView(rootLayout);
    }

    /**
     * Creates the two listeners that createEditText attaches to every field, so this must run
     * before any field is created.
     */
    private void initListeners() {
        keyListener = new OnKeyListener() {
        	@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace监听
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // The cast holds because this listener is attached only by createEditText.
                    // Returning false below lets the field still handle the key itself.
                    EditText editText = (EditText) v;
                    onBackspaceAtStart(editText);
                }
                return false;
            }
        };

        focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof RelativeLayout) {
                    // 点击图片关闭键盘
                    toggleKeyboard(false);
                } else if (v instanceof EditText && hasFocus) {
                    // Only gaining focus is recorded. Losing focus leaves focusedEdit on the last
                    // field that had it.
                    focusedEdit = (EditText) v;
                }
            }
        };
    }

    /**
     * The container starts with the placeholder followed by a hint field, and that hint field is
     * the first focusedEdit.
     */
    private void initContent() {
        editorContainer = createContentLayout();
        rootLayout.addView(editorContainer);
        
        imagePlaceView = View.inflate(getContext(), R.layout.image_place, null);
        imageAddButton = imagePlaceView.findViewById(R.id.image_add);
        EditText hintEditText = createEditText("请填写并上传处方单、检验单、收费单、X光照等单据");
        editorContainer.addView(imagePlaceView);
        editorContainer.addView(hintEditText);
        focusedEdit = hintEditText;
    }

    /**
     * The padding reuses horizontalMargin, so the top and bottom padding is 10dp. The shared
     * transition is created and attached here.
     */
    private LinearLayout createContentLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(0, horizontalMargin, 0, horizontalMargin);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(params);
        setupLayoutTransitions(layout);
        return layout;
    }

    /**
     * Tapping the button replaces it with an empty field at the same index, focuses that field and
     * shows the keyboard. The index is looked up at tap time because positions shift as content
     * changes.
     */
    private ImageView createAddTextButton() {
    	final ImageView icon = new ImageView(getContext());
    	icon.setTag(tagCounter++);
		icon.setImageResource(R.mipmap.icon_add_text);
		icon.setScaleType(ImageView.ScaleType.FIT_START);
		icon.setClickable(true);
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = editorContainer.indexOfChild(icon);
				editorContainer.removeView(icon);
				EditText edit = insertTextAt(index, "");
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				edit.requestFocus();
				focusedEdit = edit;
				toggleKeyboard(true);
			}
		});
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.leftMargin = horizontalMargin;
		icon.setLayoutParams(iconParams);
		return icon;
	}

    /**
     * Child 0 of the wrapper is the ImageView. addImage, getContentItems and the preview click all
     * rely on that position.
     */
    private RelativeLayout createImageItem() {
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = verticalMargin;
        imageParams.bottomMargin = verticalMargin;
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(R.drawable.default_picture);
        RelativeLayout imageLayout = new RelativeLayout(getContext());
        imageLayout.addView(imageView);
        imageLayout.setTag(tagCounter++);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.leftMargin = horizontalMargin;
        imageLayoutParams.rightMargin = horizontalMargin;
        imageLayout.setLayoutParams(imageLayoutParams);
        return imageLayout;
    }
    
    /**
     * Clears the hint only when the container holds exactly one child and that child is
     * focusedEdit. While the placeholder is present there are two children, so this returns early.
     */
    private void resetFirstHint() {
        View existingView = editorContainer.getChildAt(0);
        if (editorContainer.getChildCount() != 1 || existingView != focusedEdit) {
            return;
        }
        focusedEdit = (EditText) existingView;
        focusedEdit.setHint("");
    }

    /**
     * The options are "1" through "100" followed by an entry made only of spaces. Index 19
     * preselects "20".
     */
    private void showAgePicker() {
    	ArrayList<String> data = new ArrayList<String>();
    	for (int j = 1; j < 100 + 1; j++) {
			data.add((j + ""));
		}
    	data.add("                                                                                                                        ");
    	OptionPickerDialog picker = new OptionPickerDialog(activity, data);
    	picker.setOffset(1);
    	picker.setSelectedIndex(19);
    	picker.setTextSize(14);
    	picker.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int index, String item) {
				ageView.setText(item);
			}
		});
    	picker.show();
	}
    
    /**
     * Like the other option pickers, this writes the chosen string straight into its form view.
     * Index 0 preselects the first option.
     */
    private void showGenderPicker() {
    	OptionPickerDialog picker = new OptionPickerDialog(activity, new String[] {"男", "女","                                                                                                                                                                "});
    	picker.setOffset(1);
    	picker.setSelectedIndex(0);
    	picker.setTextSize(14);
    	picker.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int index, String item) {
				genderView.setText(item);
			}
		});
    	picker.show();
	}
    
    private void showStatusPicker() {
    	OptionPickerDialog picker = new OptionPickerDialog(activity, new String[] {"已治愈", "治疗中", "未治愈","                                                                                                                                                                "});
    	picker.setOffset(1);
    	picker.setSelectedIndex(0);
    	picker.setTextSize(14);
    	picker.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int index, String item) {
				statusView.setText(item);
			}
		});
    	picker.show();
	}
    
    private void showCaseTypePicker() {
    	OptionPickerDialog picker = new OptionPickerDialog(activity, new String[] {"中医", "西医","                                                                                                                                                                "});
    	picker.setOffset(1);
    	picker.setSelectedIndex(0);
    	picker.setTextSize(14);
    	picker.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int index, String item) {
				caseTypeView.setText(item);
			}
		});
    	picker.show();
	}
    
    /**
     * Years run from 1949 to the calendar's year. Calendar.MONTH counts from 0, so 1 is added for
     * the picker, and the result is written as year-month-day joined with hyphens.
     */
    private void showDatePicker() {
    	DatePickerDialog picker = new DatePickerDialog(activity);
    	picker.setYearRange(1949, calendar.get(Calendar.YEAR));
        picker.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {  
            @Override  
            public void onDateSelected(String year, String month, String day) {  
                String date = year + "-" + month + "-" +  day;
                timeView.setText(date);
            }  
        });  
        picker.show();
	}
    
    /**
     * Receives the URLs of every image in container order and the position of the tapped one.
     */
    ListIndexCallback pictureListener;
    
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
	}

    /**
     * A vertical drag of 8 pixels or more since ACTION_DOWN hides the keyboard. For example, a
     * press at 100 moved to 107 keeps it, and a move to 108 hides it. The event always goes on to
     * super, so scrolling still works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY();
			if (Math.abs(moveY - touchStartY) >= 8.0F) {
				toggleKeyboard(false);
			}
			break;
		default:
			break;
		}
    	return super.onTouchEvent(event);
	}
    
    /**
     * Stores the transition in the field so other methods can attach it again after a change that
     * should not be animated. Animations last 300 ms.
     */
    private void setupLayoutTransitions(LinearLayout layout)  {
        layoutTransition = new LayoutTransition();
        layout.setLayoutTransition(layoutTransition);
        layoutTransition.setDuration(300);
    }

    /**
     * Inserts the new field instantly with no animation and returns it. It does not focus the
     * field, so callers do that.
     */
    public EditText insertTextAt(int index, String initialText) {
        EditText editText = createEditText("");
        editText.setText(initialText);
        // 没有动画的插入
        editorContainer.setLayoutTransition(null);
        editorContainer.addView(editText, index);
        editorContainer.setLayoutTransition(layoutTransition);
        return editText;
    }
    
    /**
     * Clear the content (images and text).
     */
    public void clearContent() {
        // Removes every child, including the placeholder. focusedEdit and imagePlaceRemoved are
        // left as they were.
        editorContainer.removeAllViews();
    }

    /**
     * Add an image at a given index
     */
    public void addImage(final int index, String imageUrl, boolean anim) {
    	int tempIndex = index;
        if (tempIndex > 0) {
            if (editorContainer.getChildAt(tempIndex) instanceof RelativeLayout) {
            	addAddTextButton(tempIndex);
            }
            if (editorContainer.getChildAt(tempIndex - 1) instanceof RelativeLayout) {
            	addAddTextButton(tempIndex);
            	tempIndex += 1;
            }
        }

        final RelativeLayout imageLayout = createImageItem();
        final ImageView imageView = (ImageView) imageLayout.getChildAt(0);
        Glide.with(getContext().getApplicationContext())
                .load(imageUrl)
                .placeholder(R.drawable.default_picture)
                .centerCrop()
                .override(imageWidth, imageHeight)
                .into(imageView);
        // The image URL is kept as the ImageView's tag, and the preview click and getContentItems
        // read it back from there.
        imageView.setTag(imageUrl);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the URLs of all image wrappers in order, then finds the tapped image's
                // position by its URL. With duplicate URLs, indexOf returns the first match.
                ArrayList<String> tags = new ArrayList<String>();
                int count = editorContainer.getChildCount();
                for (int i = 0; i < editorContainer.getChildCount(); i++) {
                    if (editorContainer.getChildAt(i) instanceof RelativeLayout) {
                        RelativeLayout r = (RelativeLayout) editorContainer.getChildAt(i);
                        ImageView imv = (ImageView) r.getChildAt(0);
                        String tag = (String) imv.getTag();
                        tags.add(tag);
                    }
                }
                int index = tags.indexOf(imageView.getTag());
                pictureListener.onItemsReceived(tags, index);
            }
        });
        // When anim is true, the image is added now and animated by the container's transition.
        // Otherwise it is added 200 ms later at the index computed now, while any add-text buttons
        // were already inserted immediately.
        if (anim) {
            editorContainer.addView(imageLayout, tempIndex);
        } else {
        	final int insertAt = tempIndex;
            editorContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorContainer.addView(imageLayout, insertAt);
                }
            }, 200);
        }
    }
    
    /**
     * Does nothing while the layout transition is running. Otherwise it removes the add-text
     * button just above the view, or failing that the one just below. For [text, img, button,
     * img2], removing img2 gives [text, img], and removing img gives [text, img2].
     */
    public void removeImage(View imageLayout) {
    	if (layoutTransition.isRunning()) {
    		return;
    	}
    	int index = editorContainer.indexOfChild(imageLayout);
		View neighbour = null;
		if (index == 0) {
			neighbour = editorContainer.getChildAt(index + 1);
		} else {
			neighbour = editorContainer.getChildAt(index - 1);
			if (!(neighbour instanceof ImageView)) {
				neighbour = editorContainer.getChildAt(index + 1);
			}
		}
		if (neighbour instanceof ImageView) {
			editorContainer.removeView(neighbour);
		}
    	editorContainer.removeView(imageLayout);
	}

    //在光标位置插入图片
    public void insertImagesAtCursor(List<String> imagePaths) {
        // Null or empty input leaves the content and focus unchanged.
        if (imagePaths == null || imagePaths.isEmpty()) {
            return;
        }
        // Runs first, so a lone hint field loses its hint before images appear around it.
        resetFirstHint();
        String text = focusedEdit.getText().toString();
        int cursorPosition = focusedEdit.getSelectionStart();
        // Text left of the cursor is trimmed and stays in the field. Text right of the cursor
        // moves to a new field below when it is non-empty, or when the focused field is the last
        // child, and the images go above that new field; otherwise they go right after the
        // focused field. For example, "abc|def" becomes "abc", the images, then "def".
        String leftText = text.substring(0, cursorPosition).trim();
        int index = editorContainer.indexOfChild(focusedEdit);
        // When the field is empty, or holds only whitespace left of the cursor, the field is not
        // split and the images go above it. For example, "  |abc" gives the images above the
        // unchanged field.
        if (text.length() == 0 || leftText.length() == 0) {
            insertImages(imagePaths);
        } else {
            focusedEdit.setText(leftText);
            String rightText = text.substring(cursorPosition).trim();
            // This is the index of the last child, whatever its type.
            int lastEditIndex = editorContainer.getChildCount() - 1;
            if (lastEditIndex == index || rightText.length() > 0) {
                // The lower half becomes focusedEdit, so insertImages places the images between
                // the two halves.
                focusedEdit = insertTextAt(index + 1, rightText);
                focusedEdit.requestFocus();
                focusedEdit.setSelection(0);
                insertImages(imagePaths);
            } else {
                // Each addImage call adds the image plus any add-text buttons, and insertAt moves
                // forward by that many children so the next image follows the last one added.
                int insertAt = index + 1;
                for (String imagePath : imagePaths) {
                    int countBefore = editorContainer.getChildCount();
                    addImage(insertAt, imagePath, true);
                    insertAt += editorContainer.getChildCount() - countBefore;
                }
            }
        }
    }
    
    /**
     * Shows or hides the soft keyboard for the focused text field.
     * @param showKeyboard
     */
    public void toggleKeyboard(boolean showKeyboard) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (showKeyboard) {
            inputMethodManager.showSoftInput(focusedEdit, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(focusedEdit.getWindowToken(), 0);
        }
    }

	/**
	 * With the placeholder gone, a lone hint field makes resetFirstHint clear the hint. The public
	 * flag lets callers see that the placeholder was removed.
	 */
	public void removeImagePlaceholder() {
		editorContainer.removeView(imagePlaceView);
		imagePlaceRemoved = true;
	}	
	
	/**
	 * Appends a hinted field at the end and makes it focusedEdit, so the next image insertion
	 * targets it.
	 */
	public void addDescriptionField() {
		EditText desEditText = createEditText("请对单据进行描述");
		editorContainer.addView(desEditText);
		focusedEdit = desEditText;
	}

	/**
	 * Builds one RichItem per child, in order. Text fields set the text and image wrappers set the
	 * URL from their image's tag; any other child, such as the placeholder or an add-text button,
	 * adds a RichItem with neither set here.
	 */
	public List<RichItem> getContentItems() {
		List<RichItem> items = new ArrayList<RichItem>();
		int childCount = editorContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = editorContainer.getChildAt(i);
			RichItem item = new RichItem();
			if (childView instanceof EditText) {
				String content = ((EditText) childView).getText().toString();
				item.setText(content);
			} else if (childView instanceof RelativeLayout) {
				ImageView imageView = (ImageView) ((RelativeLayout) childView).getChildAt(0);
				String url = imageView.getTag().toString();
				item.setImageUrl(url);
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Counts the children that are RelativeLayouts, which is the type createImageItem produces.
	 */
	public int getImageCount() {
		int imageCount = 0;
		int childCount = editorContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (editorContainer.getChildAt(i) instanceof RelativeLayout) {
				imageCount += 1;
			}
		}
		return imageCount;
	}

	/**
	 * Dispatches on the view id for the six form views registered in initInfoForm. The department
	 * view is filled by CaseFileUtils using the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sick_status:
			showStatusPicker();
			break;
		case R.id.sicker_gender:
			showGenderPicker();
			break;
		case R.id.cure_department:
			CaseFileUtils.loadDepartments(activity, departmentView);
			break;
		case R.id.sicker_age:
			showAgePicker();
			break;
		case R.id.cure_time:
			showDatePicker();
			break;
		case R.id.casename_type:
			showCaseTypePicker();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the activity that the pickers and the department loader use.
	 */
	public void setContext(Activity context) {
		this.activity = context;
	}
	
    public void setOnPreViewPictureListener(ListIndexCallback listener) {
        pictureListener = listener;
    }
}
