/*
 * Builds the profile step of registration: init inflates the layout, finds the avatar, nickname,
 * gender and birthday views and wires their taps to dialogs, and the host RegistNewActivity reads
 * the results through getNickName, getSex, getBirthday and isValid. Gender and birthday live in
 * fields written by dialog callbacks, while the avatar is set from outside through setImage or
 * loadImage. The photo-source list and the gender list share the commListviewDialog field, and
 * each opening rebinds its item listener so the dismiss call in either listener reaches the dialog
 * on screen. init must run before any method that touches the views, since they are only assigned
 * there.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;
import os.xiehou360.im.mei.utils.PictureUtils;

public class RegistViewUserifno extends LinearLayout {
    private ImageLoader imageLoader;
    private CommListviewDialog commListviewDialog;
    private CommDialog commDialog;
    private RegistNewActivity registNewActivity;
    private ImageView regist_img;
    private MyEditText nickname_edittext;
    private LinearLayout regist_sex_ll;
    private LinearLayout regist_birthday_ll;
    private TextView sex_tv;
    private TextView birthday_tv;
    private Button regist_btn;
    private DatePickDialog datePickDialog;
    /**
     * Becomes true after init has looked up the views, and is exposed through isInit.
     */
    private boolean init;
    private Context context;
    /**
     * Lets the gender hint dialog appear only once per view instance; the first gender pick clears
     * it.
     */
    private boolean genderTip = true;

    public RegistViewUserifno(Context context) {

        super(context);
        this.context = context;
    }

    public RegistViewUserifno(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
    }

    public boolean isInit() {

        return init;
    }

    /**
     * The listener and array fields declared further down are instance initializers, so they
     * already exist by the time this runs.
     */
    public void init(RegistNewActivity registNewActivity) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_regist_userinfo, this);
        this.registNewActivity = registNewActivity;
        // 开始设置页面
        regist_img = (ImageView)findViewById(R.id.regist_img);
        nickname_edittext = (MyEditText)findViewById(R.id.nickname_edittext);
        regist_birthday_ll = (LinearLayout)findViewById(R.id.regist_birthday_ll);
        birthday_tv = (TextView)findViewById(R.id.birthday_tv);
        regist_sex_ll = (LinearLayout)findViewById(R.id.regist_sex_ll);
        sex_tv = (TextView)findViewById(R.id.sex_tv);
        regist_btn = (Button)findViewById(R.id.regist_btn);
        init = true;
        // Submitting is handled by the activity's listener, not by this view.
        regist_btn.setOnClickListener(this.registNewActivity.getOperationClickListener());
        regist_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nickname_edittext.setEditTextDrawableGone();
                showListDialog();
            }
        });
        regist_sex_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nickname_edittext.setEditTextDrawableGone();
                // Reuses the shared dialog if one exists, including one built by showListDialog,
                // and rebinds it to the gender listener.
                if (commListviewDialog == null) {
                    commListviewDialog = new CommListviewDialog(RegistViewUserifno.this.registNewActivity);
                }
                commListviewDialog.showDialogList(genders, R.string.choose);
                commListviewDialog.setOnitemClick(genderOnItemClickListener);
            }
        });
        nickname_edittext.setOnFocusChangeListener(focusChangeListener1);
        nickname_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                nickname_edittext.setEditTextDrawable();
            }
        });
        regist_birthday_ll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Created lazily on the first tap and reused afterwards.
                if (datePickDialog == null) {
                    datePickDialog = new DatePickDialog(context);
                }
                nickname_edittext.setEditTextDrawableGone();
                datePickDialog.showDialog(getOnClickListener(), "选择生日");
            }
        });
    }

    /**
     * Runs after every gender pick but shows the CommDialog only the first time, because genderTip
     * is cleared before showing.
     */
    private void showGenderDialog() {

        if (genderTip) {
            genderTip = false;
            if (commDialog == null) {
                commDialog = new CommDialog(context);
            }
            commDialog.showDialogComm(null, 23, null, null);
        }
    }

    /**
     * Unlike the gender list, this always builds a fresh dialog and stores it in the shared field,
     * so a later gender tap reuses that instance.
     */
    private void showListDialog() {

        commListviewDialog = new CommListviewDialog(registNewActivity);
        commListviewDialog.showDialogList(contentString, R.string.choose);
        commListviewDialog.setOnitemClick(onItemClickListener);
    }

    /**
     * Confirm callback for the date dialog: copies the picked date into birthday and onto
     * birthday_tv, then closes the dialog.
     */
    private View.OnClickListener getOnClickListener() {

        return new View.OnClickListener() {

            public void onClick(View v) {

                if (datePickDialog != null) {
                    birthday = datePickDialog.getDate();
                    birthday_tv.setText(birthday);
                    datePickDialog.dismiss();
                }
            }
        };
    }

    /**
     * 0 until a gender is picked, 1 for the first list entry and 2 for the second.
     */
    public int getSex() {

        return gender;
    }

    public String getNickName() {

        return nickname_edittext.getText().toString().toString().trim();
    }

    public String getBirthday() {

        return birthday;
    }

    /**
     * A null bitmap is ignored and the current image stays; otherwise the corners are rounded by
     * PictureUtils before display.
     */
    public void setImage(Bitmap bitmap) {

        if (bitmap != null) {
            regist_img.setImageBitmap(PictureUtils.toRoundCorner(bitmap, 10));
        }
    }

    /**
     * The ImageLoader is fetched on first use; commhead is passed as the default drawable for the
     * download.
     */
    public void loadImage(String image) {

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(context);
        }
        imageLoader.download(image, regist_img, R.drawable.commhead);
    }

    /**
     * Returns the code of the first missing field in fixed order: 2 no image, 0 blank nickname, 3
     * no gender, 1 empty birthday text, -1 when all are present. With an image and a nickname but
     * no gender it returns 3 even if the birthday is also empty.
     */
    public int isValid() {

        int type = -1;// 表示没有空值
        if (!registNewActivity.hasimage) {
            type = 2;
        } else if (nickname_edittext.getText().toString().trim().equals("")) {
            type = 0;
        } else if (gender == 0) {
            type = 3;
        } else if (birthday_tv.getText().toString().equals("")) {
            type = 1;
        }
        return type;
    }

    // OnitemClick item列表的接口监听
    AdapterView.OnItemClickListener genderOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            commListviewDialog.dismiss();
            // Only non-negative ids are acted on; id 0 sets gender 1 and any other id sets gender
            // 2.
            if (id >= 0) {
                int which = (int)id;
                if (which == 0) {
                    gender = 1;
                    sex_tv.setText("帅哥");
                    showGenderDialog();
                } else {
                    gender = 2;
                    sex_tv.setText("美女");
                    showGenderDialog();
                }
            }
        }
    };
    String[] contentString = new String[] {"从相册选择",
                                           "拍摄一张"
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            commListviewDialog.dismiss();
            // The first entry asks the activity to pick from the album, the second to take a
            // photo; other ids do nothing.
            int which = (int)id;
            if (which == 0) {
                registNewActivity.chooseFromPic();
            } else if (which == 1) {
                registNewActivity.chooseFromPhoto();
            }
        }
    };
    public View.OnFocusChangeListener focusChangeListener1 = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Reads the edit text's own focus, showing its drawable while focused and hiding it
            // otherwise.
            if (!nickname_edittext.hasFocus()) {
                nickname_edittext.setEditTextDrawableGone();
            } else {
                nickname_edittext.setEditTextDrawable();
            }
        }
    };
    /**
     * Written only by genderOnItemClickListener.
     */
    private int gender;
    /**
     * Written only by the date dialog callback; null until a date is confirmed.
     */
    private String birthday;

    private String[] genders = new String[] {"帅哥",
                                             "美女"
    };

}
