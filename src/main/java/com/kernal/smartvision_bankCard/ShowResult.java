/*
 * Shows a bank card recognition result full-screen in portrait and looks up the card's bank
 * details from the number on screen. onCreate reads the launch extras and calls findView to size
 * and place every view from the screen size. It then fills the screen for the mode in the Success
 * extra: 2 spreads a space-grouped number over up to five edit fields and shows a 400×80 strip
 * image, and 3 crops a card image from a file and shows one number field. The activity watches all
 * five fields, so in mode 2 each change, including the setText calls made while filling them, runs
 * setBankInfo. setBankInfo joins the fields, calls BankCardRecogUtils.getBankInfo and writes the
 * labelled results into five text views. The OK button starts MainActivity and finishes, and
 * onDestroy deletes the file named by the PicFull extra.
 */
package com.kernal.smartvision_bankCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendatec.a.MainActivity;

import com.kernal.bankCard_sdk.R;
import com.kernal.bankcard.BankCardRecogUtils;
import com.kernal.bankcard.camera.BankCardEditTextWatcher;
import com.kernal.bankcard.utils.AppManager;

import java.io.File;
import java.util.Arrays;

/**
 * Activity that is also the TextWatcher that findView registers on each of the five number fields.
 */
public class ShowResult extends Activity implements TextWatcher {
	private ImageView wordShow;
	private ImageView showbitmap;
	private EditText num1Show;
	private EditText num2Show;
	private EditText num3Show;
	private EditText num4Show;
	private EditText num5Show;
	/**
	 * At the end of every showCardNumGroups call, that call's groups are appended here, joined
	 * without spaces.
	 */
	private String disResult = "";
	private Button okShow;
	/**
	 * Half the square cell side computed in findView, in pixels. The number fields use it
	 * directly, and label sizes, counter size and margins are fractions of it; for example, height
	 * 1280 gives a cell of 85 and a size of 42.
	 */
	private int editTextSize;
	/**
	 * width and height are the display's pixel size, cached in findView and read by the
	 * buttonLayoutSetup calls.
	 */
	private int width;
	private int height;
	/**
	 * Pixels of the mode 2 strip, read as RESULT_BITMAP_OFW by RESULT_BITMAP_OFH ARGB values, so
	 * it needs at least 400 × 80 = 32000 entries.
	 */
	private int[] resultBitmapArray;
	/**
	 * Mode 3 crop rectangle as left, top, width, height, copied from the l, t, w and h extras,
	 * each -1 when the extra is absent.
	 */
	private int[] bitmapCut = new int[4];
	/**
	 * When non-null, findView uses the card-shaped image and the lower edit row even in mode 2,
	 * and onDestroy deletes this file.
	 */
	private String fullPicPath;
	private LinearLayout linEdit;
	/**
	 * Text appended after the card_date label when setBankInfo gets a known card.
	 */
	private String resultDate;
	private String bitmapPath;
	private TextView surplusTimes;
	private TextView bankNameView, bankCodeView, cardNameView, cardTypeView, cardDateView;
	private static final int RESULT_BITMAP_OFW = 400;
	private static final int RESULT_BITMAP_OFH = 80;
	/**
	 * Mode code from the Success extra. Only 2 and 3 fill content; any other value runs just the
	 * parts of findView that are not gated on it.
	 */
	private int success;
	/**
	 * Holds the mode 3 image so the OK handler can recycle it; the mode 2 strip is kept in a local
	 * and never stored here.
	 */
	Bitmap bitmap = null;
	/**
	 * Passed to getBankInfo with every lookup.
	 */
	private String devcode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature is requested before setContentView, which Android requires for
		// requestWindowFeature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_show_result);

		Intent intent = getIntent();

		resultBitmapArray = intent.getIntArrayExtra("PicNum");
		fullPicPath = intent.getStringExtra("PicFull");
		String cardNum = intent.getStringExtra("CardNum");
		resultDate = intent.getStringExtra("CardDate");
		this.success = intent.getIntExtra("Success", 0);
		devcode = intent.getStringExtra("devcode");

		// findView has to run first: it registers this activity as the fields' watcher and
		// computes editTextSize, which showCardNumGroups uses.
		findView(success);
		AppManager.getAppManager().finishAllActivity();

		if (success == 2) {
			if (cardNum != null) {
				// cardNumGroups must be assigned before showCardNumGroups. Its setText calls fire
				// afterTextChanged, which reads cardNumGroups.length.
				cardNumGroups = cardNum.split(" ");
				showCardNumGroups(cardNumGroups.length, cardNumGroups);
				// OK goes below the date view, the bottom of the stacked info labels.
				buttonLayoutSetup(width, cardDateView);
			}

			// This bitmap is a local, so the OK handler's recycle, which works on the field, does
			// not touch it.
			if (resultBitmapArray != null) {
				Bitmap bitmap = Bitmap.createBitmap(resultBitmapArray, RESULT_BITMAP_OFW, RESULT_BITMAP_OFH,
						Bitmap.Config.ARGB_8888);
				showbitmap.setImageBitmap(bitmap);
			}

		} else if (success == 3) {
			bitmapPath = intent.getStringExtra("Path");
			int l = intent.getIntExtra("l", -1);
			int t = intent.getIntExtra("t", -1);
			int w = intent.getIntExtra("w", -1);
			int h = intent.getIntExtra("h", -1);
			bitmapCut[0] = l;
			bitmapCut[1] = t;
			bitmapCut[2] = w;
			bitmapCut[3] = h;
			// If decodeFile returns null, createBitmap throws and bitmap stays null, so no image
			// is set. If only the crop throws, for example with the -1 defaults, bitmap keeps the
			// whole decoded image.
			try {
				bitmap = BitmapFactory.decodeFile(bitmapPath);
				// 银行卡裁剪后的图片
				bitmap = Bitmap.createBitmap(bitmap, l, t, w, h);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bitmap != null) {
				showbitmap.setImageBitmap(bitmap);
			}
			buttonLayoutSetup(width, cardTypeView);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for both the down and up event of Enter or Back. Back still reaches super
		// afterwards, so the default back handling goes on. Each time, OK moves below the date
		// view, the field row loses focus and the soft keyboard is hidden.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			buttonLayoutSetup(width, cardDateView);

			// 清除焦点
			linEdit.clearFocus();

			// 清除焦点时关闭键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(linEdit.getWindowToken(), 0);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The cardNum argument is not read. The text comes from all five fields, hidden ones included,
	 * though hidden fields add nothing unless they hold text.
	 */
	public void setBankInfo(String cardNum) {
		String strText = "" + num1Show.getText() + num2Show.getText() + num3Show.getText() + num4Show.getText()
				+ num5Show.getText();

		// number is assigned inside the loop, so it stays null only when the joined text is empty.
		// That case takes the else branch, which clears four views but leaves the date view as it
		// was.
		String number = null;
		StringBuffer buffer = new StringBuffer(strText);
		for (int j = 0; j < buffer.length(); j++) {
			if (buffer.charAt(j) == ' ')
				buffer.deleteCharAt(j);
			number = buffer.toString();
		}

		if (number != null) {
			if (number != null && !"".equals(number)) {
				BankCardRecogUtils mRecogUtils = new BankCardRecogUtils(this);
				// The results are read by index. [0] is the bank name, a single space for an
				// unknown card, or "-1" for a failure whose message is in [1]. Otherwise [1] is
				// the card name, [2] the bank code and [3] the card type.
				String[] results = mRecogUtils.getBankInfo(devcode, number);
				for (int i = 0; i < results.length; i++) {
					System.out.println("results:" + results[i]);
				}

				String bankInfo = null;
				String bankCode = null;
				String cardName = null;
				String cardType = null;
				String cardTime = null;
				// 未知卡
				if (" ".equals(results[0])) {
					bankInfo = getResources().getString(R.string.unknow_card_type);
					RelativeLayout.LayoutParams bankInfoParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					bankInfoParams.addRule(RelativeLayout.BELOW, R.id.lin_edit);
					bankInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					bankNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (editTextSize * 0.65));
					bankNameView.setLayoutParams(bankInfoParams);

					if (3 == success) {
						cardDateView.setVisibility(View.GONE);
					}
				} else if (!"-1".equals(results[0])) {
					bankInfo = getResources().getString(R.string.bank_name) + " " + results[0];
					bankCode = getResources().getString(R.string.bank_code) + " " + results[2];
					cardName = getResources().getString(R.string.card_name) + " " + results[1];
					cardType = getResources().getString(R.string.card_type) + " " + results[3];
					cardTime = getResources().getString(R.string.card_date) + " " + resultDate;

				} else {
					// 未知的异常
					Toast.makeText(this, results[1], Toast.LENGTH_LONG).show();
				}

				Log.i("TAG", Arrays.toString(results));
				bankCodeView.setText(bankCode);
				bankNameView.setText(bankInfo);
				cardNameView.setText(cardName);
				cardTypeView.setText(cardType);
				cardDateView.setText(cardTime);
			}
		} else {
			bankNameView.setText("");
			bankCodeView.setText("");
			cardNameView.setText("");
			cardTypeView.setText("");
		}
	}

	/**
	 * Caches the screen size, binds the views, and sizes and places them as fractions of the
	 * screen for the given mode, then attaches the listeners. Most sizes, horizontal margins
	 * included, are fractions of the height, the long side in portrait.
	 */
	private void findView(int success) {

		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// True only when height:width is exactly 4:3; for example, 1024×768 gives 3072 = 3072. It
		// changes only the mode 2 edit row's top margin.
		boolean is43 = (height * 3 == width * 4);

		wordShow = (ImageView) findViewById(R.id.word_show);
		showbitmap = (ImageView) findViewById(R.id.showbitmap);
		num1Show = (EditText) findViewById(R.id.num1_show);
		// BankCardEditTextWatcher is added to num1Show before this activity, so TextView notifies
		// it first for that field.
		num1Show.addTextChangedListener(new BankCardEditTextWatcher(num1Show, this));
		num2Show = (EditText) findViewById(R.id.num2_show);
		num3Show = (EditText) findViewById(R.id.num3_show);
		num4Show = (EditText) findViewById(R.id.num4_show);
		num5Show = (EditText) findViewById(R.id.num5_show);
		linEdit = (LinearLayout) findViewById(R.id.lin_edit);
		surplusTimes = (TextView) findViewById(R.id.surplusTimes);
		bankNameView = (TextView) findViewById(R.id.bank_name_view);
		bankCodeView = (TextView) findViewById(R.id.bank_code_view);
		cardNameView = (TextView) findViewById(R.id.card_name_view);
		cardTypeView = (TextView) findViewById(R.id.card_type_view);
		cardDateView = (TextView) findViewById(R.id.card_date_view);

		okShow = (Button) findViewById(R.id.OK_show);

		// For example, height 1280 gives 85.5, cut to 85 for the cell side.
		int dw = (int) (height * 0.066796875);
		int dh = dw;
		RelativeLayout.LayoutParams etParams = new RelativeLayout.LayoutParams(dw, dh);
		editTextSize = dh / 2;
		// 设置图标大小
		if (success == 2) {
			// With height 1280, the word image is 383 × 31 at top 246 and left 60.
			int wordWidth = (int) (height * 0.299609375);
			RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(wordWidth,
					(int) (wordWidth * 0.08213820078226858));
			wordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			wordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			wordParams.topMargin = (int) (height * 0.1921875);
			wordParams.leftMargin = (int) (height * 0.047265625);
			wordShow.setLayoutParams(wordParams);
		} else if (success == 3) {
			// Mode 3 also sets the word drawable here and gives num1Show its white field
			// background, since showCardNumGroups is not called in this mode.
			wordShow.setBackgroundResource(R.drawable.please_word);
			int wordWidth = (int) (height * 0.17421875);
			RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(wordWidth,
					(int) (wordWidth * 0.1412556053811659));
			wordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			wordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			wordParams.topMargin = (int) (height * 0.1921875);
			wordParams.leftMargin = (int) (height * 0.047265625);
			wordShow.setLayoutParams(wordParams);

			num1Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num1Show.setTextColor(Color.BLACK);
		}

		// 设置照片大小
		if (success == 2 && fullPicPath == null) {
			int imageWidth = width;
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imageWidth,
					(int) (imageWidth * 0.2));
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			imageViewParams.topMargin = (int) (height * 0.23828125);
			showbitmap.setLayoutParams(imageViewParams);
		} else if (success == 3 || fullPicPath != null) {
			int imageWidth = (int) (width * 0.8388888888888889);
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imageWidth,
					(int) (imageWidth / 1.58577));
			imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			imageViewParams.topMargin = (int) (height * 0.23984375);
			showbitmap.setLayoutParams(imageViewParams);
		}
		// 设置输入框布局
		if (success == 2) {
			RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			linParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			linParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// With height 1280 on a non-4:3 screen the row starts 496 px down; a 4:3 screen with
			// height 1024 gives 499.
			if(is43) {
				linParams.topMargin = (int) (height * 0.4875);
			} else {
				linParams.topMargin = (int) (height * 0.3875);
			}

			// This is set after the 4:3 choice, so a full picture always wins.
			if (fullPicPath != null) {
				linParams.topMargin = (int) (height * 0.5575);
			}
			linEdit.setLayoutParams(linParams);
		} else if (success == 3) {
			RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams((int) (width * 0.8388888888888889),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			linParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			linParams.addRule(RelativeLayout.BELOW, R.id.showbitmap);
			linParams.topMargin = (int) (height * 0.0234375);
			linEdit.setLayoutParams(linParams);

			num2Show.setVisibility(View.GONE);
			num3Show.setVisibility(View.GONE);
			num4Show.setVisibility(View.GONE);
			num5Show.setVisibility(View.GONE);

			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams((int) (width * 0.8388888888888889),
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Caps the single field at 23 characters and limits its keys to digits and a decimal
			// point (sign false, decimal true), so spaces cannot be typed.
			num1Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
			num1Show.setGravity(Gravity.CENTER);
			num1Show.setKeyListener(new DigitsKeyListener(false, true));
			num1Show.setHint(R.string.card_num_hint);
			num1Show.setLayoutParams(editParams);

		}

		// With editTextSize 42, the counter sits 14 px below OK in 28 px text.
		RelativeLayout.LayoutParams surLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		surLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		surLayout.addRule(RelativeLayout.BELOW, R.id.OK_show);
		surLayout.topMargin = editTextSize / 3;
		surplusTimes.setLayoutParams(surLayout);
		surplusTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize * 2 / 3);

		// The five info labels form a column. The bank name sits below the edit row at 30% of the
		// width from the left, and each of the others lines up on the left and sits below the one
		// above. Text size is 65% of editTextSize; for example, 42 gives 27 px.
		RelativeLayout.LayoutParams bankInfoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bankInfoParams.addRule(RelativeLayout.BELOW, R.id.lin_edit);
		bankInfoParams.leftMargin = (int) (width * 0.3);
		bankNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (editTextSize * 0.65));
		bankNameView.setLayoutParams(bankInfoParams);

		RelativeLayout.LayoutParams bankCodeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bankCodeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.bank_name_view);
		bankCodeParams.addRule(RelativeLayout.BELOW, R.id.bank_name_view);
		bankCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (editTextSize * 0.65));
		bankCodeView.setLayoutParams(bankCodeParams);

		RelativeLayout.LayoutParams cardNameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardNameParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.bank_name_view);
		cardNameParams.addRule(RelativeLayout.BELOW, R.id.bank_code_view);
		cardNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (editTextSize * 0.65));
		cardNameView.setLayoutParams(cardNameParams);

		RelativeLayout.LayoutParams cardTypeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardTypeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.bank_name_view);
		cardTypeParams.addRule(RelativeLayout.BELOW, R.id.card_name_view);
		cardTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (editTextSize * 0.65));
		cardTypeView.setLayoutParams(cardTypeParams);

		RelativeLayout.LayoutParams cardTimeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardTimeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.card_type_view);
		cardTimeParams.addRule(RelativeLayout.BELOW, R.id.card_type_view);
		cardDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (editTextSize * 0.65));
		cardDateView.setLayoutParams(cardTimeParams);

		// From here on, any setText on a field, including those in showCardNumGroups, calls
		// afterTextChanged.
		num1Show.addTextChangedListener(this);
		num2Show.addTextChangedListener(this);
		num3Show.addTextChangedListener(this);
		num4Show.addTextChangedListener(this);
		num5Show.addTextChangedListener(this);

		okShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the mode 3 image in the field is recycled. Nulling it stops a second click
				// from recycling it again.
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				
				Intent intent = new Intent(ShowResult.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

		});

	}

	/**
	 * 设置确认键的位置
	 * 
	 * @param w
	 *            屏幕宽度
	 * @param h
	 *            确定键Y轴坐标
	 */
	private void buttonLayoutSetup(int w, int h) {
		// The button is 0.8104 of w wide and 0.1534 of that tall, so w 720 gives 583 × 89. It sits
		// below the edit row with a top margin of 0.09375 of h, so h 1280 gives 120.
		int buttonWidth = (int) (w * 0.8104166666666667);
		RelativeLayout.LayoutParams okShowParams = new RelativeLayout.LayoutParams(
				buttonWidth, (int) (buttonWidth * 0.1533847472150814));
		okShowParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		okShowParams.addRule(RelativeLayout.BELOW, R.id.lin_edit);
		okShowParams.topMargin = (int) (h * 0.09375);
		okShow.setLayoutParams(okShowParams);
	}

	/**
	 * Same size rule as the other overload, but placed below the given view with no top margin.
	 * onCreate and dispatchKeyEvent use this one.
	 */
	private void buttonLayoutSetup(int w, View view) {
		int buttonWidth = (int) (w * 0.8104166666666667);
		RelativeLayout.LayoutParams okShowParams = new RelativeLayout.LayoutParams(
				buttonWidth, (int) (buttonWidth * 0.1533847472150814));
		okShowParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		okShowParams.addRule(RelativeLayout.BELOW, view.getId());
		okShow.setLayoutParams(okShowParams);
	}

	/**
	 * Fills the first len fields with the groups, sizes and styles them, limits each to its
	 * group's length and hides the rest. A len of 5 or more goes to default and shows only the
	 * first five groups. Each setText fires afterTextChanged, and the setBankInfo call after them
	 * runs the lookup once more.
	 */
	private void showCardNumGroups(int len, String[] temp) {
		switch (len) {
		default:
			num1Show.setText(temp[0]);
			num2Show.setText(temp[1]);
			num3Show.setText(temp[2]);
			num4Show.setText(temp[3]);
			num5Show.setText(temp[4]);

			setBankInfo(temp[0] + temp[1] + temp[2] + temp[3] + temp[4]);
			num1Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num2Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num3Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num4Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num5Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num1Show.setTypeface(Typeface.DEFAULT_BOLD);
			num2Show.setTypeface(Typeface.DEFAULT_BOLD);
			num3Show.setTypeface(Typeface.DEFAULT_BOLD);
			num4Show.setTypeface(Typeface.DEFAULT_BOLD);
			num5Show.setTypeface(Typeface.DEFAULT_BOLD);
			// Each limit equals the length of the group received, so an edited group can get
			// shorter but never longer. The filters are set after setText, so they do not cut the
			// first text.
			num1Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[0].length()) });
			num2Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[1].length()) });
			num3Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[2].length()) });
			num4Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[3].length()) });
			num5Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[4].length()) });
			num1Show.setTextColor(Color.BLACK);
			num2Show.setTextColor(Color.BLACK);
			num3Show.setTextColor(Color.BLACK);
			num4Show.setTextColor(Color.BLACK);
			num5Show.setTextColor(Color.BLACK);

			num1Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num2Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num3Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num4Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num5Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景

			break;

		case 4:
			num1Show.setText(temp[0]);
			num2Show.setText(temp[1]);
			num3Show.setText(temp[2]);
			num4Show.setText(temp[3]);
			setBankInfo(temp[0] + temp[1] + temp[2] + temp[3]);
			num1Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num2Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num3Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num4Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num1Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num2Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num3Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num4Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num1Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[0].length()) });
			num2Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[1].length()) });
			num3Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[2].length()) });
			num4Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[3].length()) });// 指定显示个数

			num1Show.setTextColor(Color.BLACK);
			num2Show.setTextColor(Color.BLACK);
			num3Show.setTextColor(Color.BLACK);
			num4Show.setTextColor(Color.BLACK);
			num1Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num2Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num3Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num4Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			// A four-group number leaves the fifth field empty and hidden.
			num5Show.setVisibility(View.GONE);

			break;

		case 3:
			num1Show.setText(temp[0]);
			num2Show.setText(temp[1]);
			num3Show.setText(temp[2]);
			setBankInfo(temp[0] + temp[1] + temp[2]);
			num1Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num2Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num3Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num1Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num2Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num3Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num1Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[0].length()) });
			num2Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[1].length()) });
			num3Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[2].length()) });// 指定显示个数
			num1Show.setTextColor(Color.BLACK);
			num2Show.setTextColor(Color.BLACK);
			num3Show.setTextColor(Color.BLACK);
			num1Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num2Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num3Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num4Show.setVisibility(View.GONE);
			num5Show.setVisibility(View.GONE);

			break;

		case 2:
			num1Show.setText(temp[0]);
			num2Show.setText(temp[1]);
			setBankInfo(temp[0] + temp[1]);
			num1Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num2Show.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			num1Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num2Show.setTypeface(Typeface.DEFAULT_BOLD);// 加粗
			num1Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[0].length()) });
			num2Show.setFilters(new InputFilter[] { new InputFilter.LengthFilter(temp[1].length()) });// 指定显示个数
			num1Show.setTextColor(Color.BLACK);
			num2Show.setTextColor(Color.BLACK);
			num1Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num2Show.setBackgroundResource(R.drawable.edit_bg);// 白色背景
			num3Show.setVisibility(View.GONE);
			num4Show.setVisibility(View.GONE);
			num5Show.setVisibility(View.GONE);
			break;

		case 1:
			// 未分组的卡号按每4位插入空格后重新分组显示
			String str_new = temp[0].replaceAll("(.{4})(?=.)", "$1 ");
			String[] groups = str_new.split(" ");
			// The cardNumGroups field still holds the original one-element array. afterTextChanged
			// therefore takes case 1 and reads only num1Show, although five fields are filled.
			showCardNumGroups(groups.length, groups);
			break;
		}

		// This runs after the switch, so the case 1 path appends both the regrouped groups from
		// the inner call and the original temp[0].
		for (int i = 0; i < temp.length; i++) {
			disResult = disResult + temp[i];
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the full picture file whenever this activity is destroyed, including after OK
		// calls finish; the result of delete is ignored.
		if (fullPicPath != null) {
			File file = new File(fullPicPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Set in onCreate from the CardNum extra before any field is filled. It stays null when that
	 * extra is missing, and in mode 3.
	 */
	String[] cardNumGroups = null;

	/**
	 * onTextChanged and beforeTextChanged are required by TextWatcher and left empty; all the work
	 * happens in afterTextChanged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// This listener looks up bank info only in mode 2. Each change, whether a keystroke or a
		// setText, runs a full getBankInfo lookup through a new BankCardRecogUtils.
		if (success == 2) {
			// These cases match the group counts in showCardNumGroups, so only the fields that are shown
			// are joined.
			switch (cardNumGroups.length) {
			default:
				setBankInfo(num1Show.getText().toString() + num2Show.getText().toString()
						+ num3Show.getText().toString() + num4Show.getText().toString()
						+ num5Show.getText().toString());
				break;

			case 4:
				setBankInfo(num1Show.getText().toString() + num2Show.getText().toString()
						+ num3Show.getText().toString() + num4Show.getText().toString());
				break;

			case 3:
				setBankInfo(num1Show.getText().toString() + num2Show.getText().toString()
						+ num3Show.getText().toString());
				break;

			case 2:
				setBankInfo(num1Show.getText().toString() + num2Show.getText().toString());
				break;

			case 1:
				setBankInfo(num1Show.getText().toString());
				break;
			}
		}

	}

}
