/*
 * Shows a static list of insurance claim documents in a WebView under a title-less window with its
 * own back button. onCreate does all the work: it inflates the layout, wires the back button to
 * close the screen, sets up the WebView, and loads an HTML page built from one string literal. The
 * page is a single table in which header rows name each case type and the plain rows under each
 * header list the papers for that case. Nothing is fetched from the network, and no state is kept
 * beyond the WebView field.
 */
package com.lanmebex.pingan.carinsurance.claimguide;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lanmebex.pingan.R;

public class DifClaimAct extends Activity{
	
	/**
	 * Set once in onCreate and read only there; it stays null until then.
	 */
	private WebView wv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws once window content exists and a
		// feature is requested afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dif_claim);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The down and up pair imitates a full back-key press sent through the window,
				// which is the path the hardware key takes. finish() follows so the screen closes
				// however that press is handled.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
		 wv=(WebView) this.findViewById(R.id.webViewId);
		 // The LARGER setting scales every font size the page sets in CSS, so the 15px headers and
		 // 12px rows both show bigger than written.
		 wv.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		 wv.getSettings().setJavaScriptEnabled(true);//与JavaScript交互
		 // In the table.list td rule, the later font-size:12px and font-weight:normal override the
		 // earlier 15px and bold. Only th rows end up at 15px bold, and td rows render at 12px
		 // normal weight.
		 String html="<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>"+
		 "<html xmlns='http://www.w3.org/1999/xhtml'>"+
		 "<head>"+
		 "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />"+
		 "<title>索赔所需单证11</title>"+
		 "<style type='text/css'>"+
		 "table.list {    "+
			 "border-collapse:collapse;    "+
			 "border-spacing:0; "+
			"width:100%; text-align:left;"+
			"}"+
		"table.list th{ "+
			"background:#99A8B4; "+
			"font-size:15px; "+
			"font-weight:bold;"+
			"color:#fff; "+
			"padding:3px 0 3px 10px;"+
			"text-align:left;"+
			"}"+
		"table.list td{"+
			"text-align:left; "+
			"font-size:15px; "+
			"font-weight:bold; "+
			"color:#595757; "+
			"font-size:12px; "+
			"font-weight:normal;"+
			"border-bottom:1px solid #E0E0E0;"+
		"padding:5px 0 5px 10px;"+
		"}"+
	"</style>"+
"</head>"+
"<body>"+
"<table class='list'>"+
"  <tr>"+
"    <th>单方肇事无人伤</th>"+
"  </tr>"+
"  <tr>"+
"    <td>* 索赔申请书</td>"+
"  </tr>"+
"  <tr>"+
"   <td>* 驾驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 行驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故赔偿调解书、法院判决书（如有诉讼）</td>"+
"  </tr>"+
"  <tr>"+
"    <td>"+
"    * 修车发票、施救费及相关费用票据原件</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 赔款收据及身份证</td>"+
"  </tr>"+
"  <tr>"+
"    <th>单方肇事含人伤</th>"+
"  </tr>"+
"  <tr>"+
"    <td>* 索赔申请书</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 驾驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 行驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故赔偿调解书、法院判决书（如有诉讼）</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 修车发票、施救费及相关费用票据原件</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 赔款收据及身份证</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 诊断证明、病历、医疗发票原件及清单</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故伤残鉴定书</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 户籍证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故死亡证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 被抚养人及家庭关系证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 伤者及护理人员工资证明</td>"+
"  </tr>"+
"  <tr>"+
"    <th>双方肇事车损</th>"+
"  </tr>"+
"  <tr>"+
"    <td>* 索赔申请书</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 驾驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 行驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故赔偿调解书、法院判决书（如有诉讼）</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 修车发票、施救费及相关费用票据原件</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 赔款收据及身份证</td>"+
"  </tr>"+
"  <tr>"+
"    <th>双方肇事车损涉及人伤</th>"+
"  </tr>"+
"  <tr>"+
"    <td>* 索赔申请书</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 驾驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 行驶证(正、副本)</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故赔偿调解书、法院判决书（如有诉讼）</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 修车发票、施救费及相关费用票据原件</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 赔款收据及身份证</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 诊断证明、病历、医疗发票原件及清单</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 交通事故伤残鉴定书</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 户籍证明</td>"+
" </tr>"+
"  <tr>"+
"    <td>* 交通事故死亡证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 被抚养人及家庭关系证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 伤者及护理人员工资证明</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 被保险人营业执照或身份证复印件(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <th>盗抢险案件</th>"+
"  </tr>"+
"  <tr>"+
"    <td>* 保单正本</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 机动车辆盗抢立(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 行驶证原件</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 车辆登记证书原件</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 附加费证原件(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 购车发票原件(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 整套车钥匙(原车配)(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 县级上刑侦部门未破获证明(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 县级上刑侦部门未破获证明(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 养路费报停证明(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 权益转让书(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 被保险人营业执照或身份证复印件(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td>* 其他相关材料(破)案表</td>"+
"  </tr>"+
"  <tr>"+
"    <td style='color:#CE0202;'>备注：盗抢案件需登报声明火烧车需提供消防部门出具的<br />火灾鉴定证明</td>"+
"  </tr>"+
"</table></body></html>";
		 // Unlike loadData, this call takes the markup as is, so the '#' in the CSS colours is not
		 // read as the start of a URL fragment. "UTF-8" must match the page's charset meta for the
		 // Chinese text to decode. The null base URL makes the page load as about:blank, and the
		 // final null leaves no history URL.
		 wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
	
	
	
	
	
}
