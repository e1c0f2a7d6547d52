/*
 * Lets a passenger pick one of four travel-accident insurance options, read the policy terms, and
 * send the choice back to the calling activity. onCreate inflates the layout, and initView routes
 * every clickable view to the single onClick, which dispatches by view id. Each plan handler
 * updates the four check icons, stores a plan code in InsType and fills the premium and coverage
 * placeholders in the terms text. Confirm and back both finish with result code 2 and an "insType"
 * extra, while showIns opens and closes the terms panel using the showIns flag.
 */
package com.elravia.yuezubus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravia.yuezubus.R;

public class InsuranceActivity extends Activity implements View.OnClickListener{
	private RelativeLayout insLayout,noInsLayout,twoInsLayout,fourInsLayout,sixInsLayout,slideLayout,backLayout;
	private ImageView noIns_choose_icon,twoIns_choose_icon,fourIns_choose_icon,sixIns_choose_icon,arrow;
	private Button confirmBtn;
	private TextView insPageView,insview;
	/**
	 * Tracks whether insLayout is currently visible. It starts false, so the first tap on insview
	 * opens the panel.
	 */
	private boolean showIns=false;
	/**
	 * Plan code returned as "insType": 0 for none, 1 for a premium of 2 with coverage 3, 2 for 4
	 * and 6, and 3 for 6 and 10. Confirming without tapping any plan returns 0.
	 */
	private int InsType=0;
	
	// INS_PRICE and INS_EDU are placeholders for the premium and the insured amount of the chosen plan
	String anhuiIns="                         保险产品简介\n                                          产品名称\t保障内容\t保险金额\n"+
			"个人交通意外伤害保险\n"+
			"被保险人以乘客身份乘坐合法经营客运业务的汽车，自双脚踏入车厢时开始至双脚离开车厢期间遭受的意外身故、残疾保障。\n"+
			"保额:INS_EDU万元.\n"+
			"保险费:INS_PRICE元整/RMB\n"+
			"保险期：指定车次，自被保险人上车至下车为止。\n"+
			"1.承保公司：安诚财产保险股份有限公司\n"+
			"2.保障对象：0周岁（出生后满30日）至80周岁（含80周岁）\n"+
			"3.交通工具：仅限于有合格营运资质的客运汽车\n"+
			"4.保险期限：乘客乘坐保单约定的指定车次，自被保险人双脚踏入该车次汽车车厢时开始，至双脚离开该车次汽车车厢时止，期限最长自发车时后72小时。\n"+
			"5.份数限制：每人投保仅限1份，超过部分保险公司不承担保险责任。\n"+
			"6.注意事项：\n"+
			"（1）本产品由安诚财产保险股份有限公司承保，目前该公司在重庆、深圳、北京、江苏、上海、河南、陕西、青岛、浙江、四川、宁波、山西、贵州、山东、安徽设有分支。您在非以上地区购买本产品，后续理赔等相关事务均可由安诚保险为您办理。\n" +
			"（2）对于未满18周岁的被保险人，身故赔付金额以监管部门的规定为限。\n"+
			"（3）本产品保险费通过互联网一次性缴纳。若投保人要求开具保险发票，可至车站柜台索取。\n"+
			"7.退保规则：开车前（保险责任开始前）拨打安诚保险客服电话400-050-0000可全额退保，开车后不可退保。\n"+
			"8、理赔流程\n"+
			"（1）理赔流程：\n"+
			"出险后24小时内致电安诚保险客服电话：400-050-0000报案---理赔人员接到报案信息主动联系报案人询问具体情况并告知理赔所需材料---审核保险责任---进行赔付---将赔付结果致电告知客户---理赔款以银行转账方式转入客户提供的银行账户。\n"+
			"（2）保险金申请：\n"+
			"申请项目\t应备文件\t证件代码说明\n"+
			"意外身故\t1、2、3、4、5、6、7、8\t1、理赔申请书\n"+
			"2、受益人的有效身份证件\n"+
			"3、受益人或受益人指定的被委托人的银行账户（复印件）；\n"+
			"4、意外事故证明\n"+
			"5、受益人与被保险人关系证明\n"+
			"6、死亡证明\n"+
			"7、户口注销证明\n"+
			"8、火化证明\n"+
			"9、伤残司法鉴定书\n"+
			"意外残疾\t1、2、3、9\t\n"+
			"注：委托他人领取保险金时，受托人还必须提供本人的有效身份证件及委托人亲笔签名的授权委托书。\n"+
			"9、保单验真查询\n"+
			"如需查询保单详情，请登录我司官网www.e-acic.com或拨打全国统一客服电话400-050-0000。\n"+
			"10、本保险未尽事宜以《安诚财产保险股份有限公司个人交通意外伤害保险条款》为准。\n"+
			"11、投保人及被保险人声明确认\n"+ 
			" 投保人、被保险人已阅读保险条款的全部内容，同意购买并认可保险金额，了解并接受条款中责任免除、退保等在内的重要事项，投保信息填写真实正确，如有隐瞒或不实告知，愿意承担由此带来的法律责任。\n";
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_insurance);
		initView();
	}
	
	private void initView(){
		insPageView=(TextView) findViewById(R.id.insPageView);
		// Shows the raw template, so the literal INS_PRICE and INS_EDU markers stay visible until
		// a paid plan is tapped.
		insPageView.setText(anhuiIns);
		insLayout=(RelativeLayout) findViewById(R.id.insLayout);
		noInsLayout=(RelativeLayout) findViewById(R.id.noInsLayout);
		twoInsLayout=(RelativeLayout) findViewById(R.id.twoInsLayout);
		fourInsLayout=(RelativeLayout) findViewById(R.id.fourInsLayout);
		sixInsLayout=(RelativeLayout) findViewById(R.id.sixInsLayout);
		slideLayout=(RelativeLayout) findViewById(R.id.slideLayout);
		backLayout=(RelativeLayout) findViewById(R.id.backLayout);
		confirmBtn=(Button) findViewById(R.id.confirmBtn);
		noIns_choose_icon=(ImageView) findViewById(R.id.noIns_choose_icon);
		twoIns_choose_icon=(ImageView) findViewById(R.id.twoIns_choose_icon);
		fourIns_choose_icon=(ImageView) findViewById(R.id.fourIns_choose_icon);
		sixIns_choose_icon=(ImageView) findViewById(R.id.sixIns_choose_icon);
		noInsLayout.setOnClickListener(this);
		twoInsLayout.setOnClickListener(this);
		fourInsLayout.setOnClickListener(this);
		sixInsLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		arrow=(ImageView) findViewById(R.id.arrow);
		insview=(TextView) findViewById(R.id.insview);
		// The insview label is the toggle for the terms panel. It is wired separately from the
		// plan rows and the buttons.
		insview.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed here reach default and are ignored.
		switch(v.getId()){
		case R.id.backLayout:
			back();
			break;
		case R.id.noInsLayout:
			noInsClick();
			break;
		case R.id.twoInsLayout:
			twoInsClick();
			break;
		case R.id.fourInsLayout:
			fourInsClick();
			break;
		case R.id.sixInsLayout:
			sixInsClick();
			break;
		case R.id.insview:
			showIns();
			break;
		case R.id.confirmBtn:
			confirmBtn();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Always returns insType 1, the code of the cheapest paid plan, whatever is currently
	 * selected. It uses the same result code 2 as confirm, so the caller cannot tell the two exits
	 * apart.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("insType", 1);
		setResult(2, intent);
		finish();
	}

	/**
	 * Returns whatever InsType holds at the time of the tap.
	 */
	private void confirmBtn(){
		Intent intent = new Intent();
		intent.putExtra("insType", InsType);
		setResult(2, intent);
		finish();
		
	}
	
	/**
	 * Highest plan: code 3, premium 6, coverage 10. The "保额:INS_EDU万元" line becomes "保额:10万元".
	 * Both replacements start from the untouched anhuiIns, because String.replace returns a new
	 * string, so switching plans never compounds substitutions.
	 */
	private void sixInsClick(){
		noIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		twoIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		fourIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		sixIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.choose));
		InsType=3;
		String insText=anhuiIns.replace("INS_PRICE","6");
		insText=insText.replace("INS_EDU","10");
		insPageView.setText(insText);
	}
	
	/**
	 * Middle plan: code 2, with the premium placeholder set to 4 and the coverage placeholder set
	 * to 6.
	 */
	private void fourInsClick(){
		noIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		twoIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		fourIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.choose));
		sixIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		InsType=2;
		String insText=anhuiIns.replace("INS_PRICE","4");
		insText=insText.replace("INS_EDU","6");
		insPageView.setText(insText);
		
		
	}
	
	/**
	 * Lowest paid plan: code 1, with premium 2 and coverage 3. Tapping it gives the same code that
	 * back() returns.
	 */
	private void twoInsClick(){
		noIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		twoIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.choose));
		fourIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		sixIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		InsType=1;		
		String insText=anhuiIns.replace("INS_PRICE","2");
		insText=insText.replace("INS_EDU","3");
		insPageView.setText(insText);
	}
	
	/**
	 * Leaves insPageView unchanged, so the terms keep showing the figures of the last paid plan
	 * chosen.
	 */
	private void noInsClick(){
		noIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.choose));
		twoIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		fourIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		sixIns_choose_icon.setImageDrawable(getResources().getDrawable(R.drawable.unchoose));
		InsType=0;
	}
	
	/**
	 * INVISIBLE hides the panel but keeps its layout space. The arrow shows up when the panel is
	 * closed and down when it is open.
	 */
	private void showIns(){
		if(showIns){
			insLayout.setVisibility(View.INVISIBLE);
			showIns=false;
			arrow.setImageDrawable(getResources().getDrawable(R.drawable.uparrow));
		}else{
			insLayout.setVisibility(View.VISIBLE);
			showIns=true;
			arrow.setImageDrawable(getResources().getDrawable(R.drawable.downarrow));
		}
	}
}
