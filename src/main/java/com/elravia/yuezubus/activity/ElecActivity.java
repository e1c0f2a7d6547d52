/*
 * Shows one page per electronic ticket in a JazzyViewPager with the tablet transition. initData
 * reads the trip details from the starting Intent and splits the "code" extra into parallel lists
 * of ticket numbers and seats, and those lists then drive the page count and the contents of each
 * page. Every page repeats the shared trip text and adds its own seat, ticket number and a QR code
 * that createQRImage draws from the ticket number.
 */
package com.elravia.yuezubus.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.elravia.yuezubus.R;
import com.elravia.yuezubus.widget.JazzyViewPager;
import com.elravia.yuezubus.widget.JazzyViewPager.TransitionEffect;
import com.elravia.yuezubus.widget.OutlineContainer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ElecActivity extends Activity {
	private RelativeLayout backLayout;
	/**
	 * Pixel size of the QR bitmap drawn for each page; the pixel buffer holds width times height
	 * entries, 160000 at 400 by 400.
	 */
	private int QR_WIDTH = 400, QR_HEIGHT = 400;
	private String mStationInfo, mStartTime, mBusId, mPrice, mCode, mEntarnce;
	private JazzyViewPager mJazzy;

	private List<String> mBrCode = new ArrayList<String>();
	private List<String> mSeat = new ArrayList<String>();
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent data is parsed before the layout and adapter are set up, because the adapter
		// reads the ticket lists for its page count.
		initData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_elec);
		setupJazziness(TransitionEffect.Tablet);
	}

	private void initData() {
		mStationInfo = getIntent().getStringExtra("stationInfo");
		mStartTime = getIntent().getStringExtra("stationTime");
		mBusId = getIntent().getStringExtra("busId");
		mPrice = getIntent().getStringExtra("orderPrice");
		mCode = getIntent().getStringExtra("code");
		mEntarnce = getIntent().getStringExtra("entarnce");
		mCount = getIntent().getIntExtra("count", 1);

		// Tickets are separated by ";" and each ticket is "number,seat"; for example "T1,05;T2"
		// gives numbers [T1, T2] and seats [05, --]. A part with more than two comma fields adds
		// nothing, so both lists always keep the same length.
		String[] codeArr = mCode.split(";");
		for (String s : codeArr) {
			String[] item = s.split(",");
			if (item.length == 2) {
				mBrCode.add(item[0]);
				mSeat.add(item[1]);
			} else if (item.length == 1) {
				mBrCode.add(item[0]);
				mSeat.add("--");
			}
		}
	}

	private void setupJazziness(TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(new ElecAdapter());
		mJazzy.setPageMargin(30);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class ElecAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh for its position; the seat and ticket number come from
			// the lists built in initData at the same index.
			View convertView = LayoutInflater.from(ElecActivity.this).inflate(
					R.layout.elec_item, null);
			TextView stationInfo = (TextView) convertView
					.findViewById(R.id.stationInfo);
			TextView startTime = (TextView) convertView
					.findViewById(R.id.startTime);
			TextView busView = (TextView) convertView
					.findViewById(R.id.busView);
			TextView priceView = (TextView) convertView
					.findViewById(R.id.priceView);
			TextView brcodeView = (TextView) convertView
					.findViewById(R.id.brcodeView);
			TextView checkView = (TextView) convertView
					.findViewById(R.id.checkView);
			TextView seatView = (TextView) convertView
					.findViewById(R.id.seatView);
			ImageView brcode = (ImageView) convertView
					.findViewById(R.id.brcode);

			stationInfo.setText(mStationInfo);
			startTime.setText("出发时间:" + mStartTime);
			busView.setText(mBusId);
			priceView.setText("￥" + mPrice);
			brcodeView.setText(mCode);
			checkView.setText(mEntarnce + "检票口");
			// The ticket-number text set from mCode is overwritten two lines below with the single
			// number for this page.
			seatView.setText(mSeat.get(position));

			brcodeView.setText("票号:" + mBrCode.get(position));
			createQRImage(brcode, mBrCode.get(position));

			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The page is registered with the pager under its position so that destroyItem can
			// find it again through findViewFromObject.
			mJazzy.setObjectForPosition(convertView, position);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view is looked up by position through the pager, not taken from the obj
			// argument.
			container.removeView(mJazzy.findViewFromObject(position));
		}

		/**
		 * The page count equals the number of parsed ticket numbers, so an empty list shows no
		 * pages.
		 */
		@Override
		public int getCount() {
			return mBrCode.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap a page in an OutlineContainer, so the page is matched against
			// that container's first child; otherwise the view itself is compared.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

	}

	public void createQRImage(ImageView brcode, String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// The bit matrix is copied row by row into an ARGB array indexed y times width plus x;
			// for example x=3, y=2 lands at 803.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules become opaque black and all others opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			brcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// When encoding fails the stack trace is printed and the ImageView keeps whatever it
			// showed before.
			e.printStackTrace();
		}
	}
}
