/*
 * Second registration step collecting avatar, nickname, birthday, gender and password. initView
 * inflates the layout, binds the views, disables submitView and attaches click, text and focus
 * listeners that each receive this view. isFormValid decides whether every required item is
 * filled, isPasswordValid checks the password's format and shows a toast on failure, and the
 * getters return the collected values.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.BitmapUtils;

/**
 * 注册第二个步骤View
 *
 */
public class RegistViewNew2 extends LinearLayout{
	
	Context context;
	private ImageView avatarImage, addAvatarImage;
	private TextView agreementText;
	MyEditText passwordEdit, nicknameEdit;
	Button boyButton, girlButton;
	RegistNewActivity activity;
	TextView birthdayText, submitView;
	/**
	 * firstShow lets showCommDialog display its dialog only once per instance.
	 */
	private boolean initialized, firstShow = true;
	
	int sex;
	String birthday;
	
	DatePickDialog datePickDialog;
	CommListviewDialog listDialog;
	private CommDialog commDialog;
	
	/**
	 * Item order gives the positions the item listener receives: 0 for the album, 1 for the
	 * camera.
	 */
	String[] avatarOptions = { "从相册选择", "拍摄一张" };
	
	public RegistViewNew2(Context context) {
		super(context);
		
		this.context = context;
	}
	
	public RegistViewNew2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	/**
	 * 显示通用提示框
	 */
	final void showCommDialog() {
		// The first call creates the dialog if needed and shows it; every later call does nothing.
		if (firstShow) {
			firstShow = false;
			if (commDialog == null) {
				commDialog = new CommDialog(context);
			}
			commDialog.show(null, 23, null, null);
		}
	}
	
	/**
	 * 创建拍摄或者是从图库选择的对话框
	 */
	final void showListDialog() {
		// A new dialog is built on each call with the two avatar options and the shared item
		// listener.
		listDialog = new CommListviewDialog(activity);
		listDialog.setItems(avatarOptions, R.string.choose);
		listDialog.setOnItemClickListener(avatarItemClickListener);
	}
	
	/**
	 * Listeners created as field initializers are single instances shared for the life of the
	 * view, whereas getOnClickListener returns a new one per call.
	 */
	AdapterView.OnItemClickListener avatarItemClickListener = new AvatarItemClickListener(this);
	public View.OnFocusChangeListener passwordFocusListener =
			new PasswordFocusListener(this);
	public View.OnFocusChangeListener nicknameFocusListener =
			new NicknameFocusListener(this);
	
	final View.OnClickListener getOnClickListener() {
		return new ButtonClickListener(this);
	}
	
	public void initView(TextView submitView, RegistNewActivity activity) {
		LayoutInflater inflater = (LayoutInflater) 
				getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist2_new, this);
		this.submitView = submitView;
		this.activity = activity;
		avatarImage = ((ImageView)findViewById(R.id.regist_img));
		addAvatarImage = ((ImageView)findViewById(R.id.regist_img_add));
		nicknameEdit = ((MyEditText)findViewById(R.id.nickname_edittext));
		birthdayText = ((TextView)findViewById(R.id.birthday_tv));
		boyButton = ((Button)findViewById(R.id.btn_gender_boy));
		girlButton = ((Button)findViewById(R.id.btn_gender_girl));
		passwordEdit = ((MyEditText)findViewById(R.id.password_edittext));
		agreementText = (TextView)findViewById(R.id.agreement_tv);
		
		initialized = true;
		// Submit starts disabled whatever the fields hold.
		submitView.setEnabled(false);
		
		agreementText.setOnClickListener(new AgreementClickListener(this));
		avatarImage.setOnClickListener(new AvatarClickListener(this));
		addAvatarImage.setOnClickListener(new AvatarAddClickListener(this));
		boyButton.setOnClickListener(new BoyClickListener(this));
		girlButton.setOnClickListener(new GirlClickListener(this));
		birthdayText.setOnClickListener(new BirthdayClickListener(this));
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
		passwordEdit.setOnFocusChangeListener(passwordFocusListener);
		nicknameEdit.setOnFocusChangeListener(nicknameFocusListener);
		nicknameEdit.addTextChangedListener(new NicknameTextWatcher(this));
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * 检测密码格式
	 * @return
	 */
	public boolean isPasswordValid() {
		// Spaces are checked on the raw text, so leading and trailing spaces are rejected too; the
		// length check then runs on trimmed text, 6 to 12 characters inclusive, e.g. "abc12" fails
		// with the length toast.
		if (passwordEdit.getText().toString().contains(" ")) {
			XiehouApplication.getInstance().showToast("密码不能包含空格");
			return false;
		} 
		if (passwordEdit.getText().toString().trim().length() < 6 || 
			passwordEdit.getText().toString().trim().length() > 12) {
			XiehouApplication.getInstance().showToast(R.string.password_lenght_error);
			return false;
		}
		return true;
	}
	
	/**
	 * 检测必要项是否填写完
	 * @return
	 */
	public boolean isFormValid() {
		// Nickname and birthday are tested untrimmed, so a single space counts as filled, while
		// the password is trimmed; reading activity.agreed needs initView to have set activity.
		return 	//昵称不能为空
				!nicknameEdit.getText().toString().equals("") &&
		        //生日不能为空
				!birthdayText.getText().toString().equals("") &&
		        //性别有勾选
				(boyButton.isSelected() || girlButton.isSelected()) &&
		        //密码不能为空
				!passwordEdit.getText().toString().trim().equals("") &&
		        //协议得点
				activity.agreed;
	}

	public String getBirthday() {
		// Returns the birthday field, not the text shown in birthdayText.
		return birthday;
	}
	
	public String getNickName() {
		// The nickname comes back untrimmed, unlike getPassword.
		return nicknameEdit.getText().toString().toString();
	}
	
	public String getPassword() {
		return passwordEdit.getText().toString().trim();
	}
	
	public int getSex() {
		return sex;
	}
	
	public void setImage(Bitmap bitmap) {
		if (bitmap != null){
			// For a non-null bitmap the avatar is rounded with radius argument 10 and the add
			// badge is hidden; null changes nothing.
			avatarImage.setImageBitmap(BitmapUtils.toRoundedBitmap(bitmap, 10));
			//隐藏右下角的小图标
			addAvatarImage.setVisibility(View.GONE);
		}
	}
	
}
