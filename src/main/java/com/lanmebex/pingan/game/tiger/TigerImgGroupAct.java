/*
 * Lets the user pick a picture group from a single-choice dialog and hands the chosen group's
 * number back to the caller. The names come from TigerLoadNet.imageTypeList and the numbers from
 * TigerLoadNet.imageTypeGroupNoList, matched by index, so both lists must line up. Confirming puts
 * the number in the GROUP_IMAGE extra with RESULT_OK, and cancelling finishes with no result set.
 */
package com.lanmebex.pingan.game.tiger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanmebex.pingan.R;

import java.util.List;

public class TigerImgGroupAct extends Activity {
	public static Context mContext;
	/**
	 * Both fields take the static list references when the activity object is built, so the lists
	 * must be loaded before it starts.
	 */
	List<String> list = TigerLoadNet.imageTypeList;
	List<String> listImgTypeNo = TigerLoadNet.imageTypeGroupNoList;
	String imgGroupName = "";
	
	/**
	 * Copies the names into the array the dialog needs; returns null if the names were never
	 * loaded.
	 */
	private CharSequence[] getCharSe(){
		if (TigerLoadNet.imageTypeList != null) {
			CharSequence[] imageTypeItems = new CharSequence[list.size()];
			int j = list.size();
			for (int i = 0; i < j; i++) {
				imageTypeItems[i] = list.get(i);
			}

			return imageTypeItems;
		}
		return null;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	
		final CharSequence[] imageTypeItemss = getCharSe();

		new AlertDialog.Builder(this).setTitle(R.string.tiger_img_group_text).setSingleChoiceItems(imageTypeItemss, 0,  
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	// 记录选中的图片组名
                    	imgGroupName = imageTypeItemss[whichButton].toString();
                    }
                }).setPositiveButton("确定",  
                new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	// Item 0 is shown checked, but the item listener only runs on a tap, so
                    	// confirming at once leaves the name empty and the first entry is used.
                    	if("".equals(imgGroupName)){
                    		imgGroupName = list.get(0);
                    	}
                    	for(int i=0; i<list.size(); i++){
							if(imgGroupName.equals(list.get(i))){
								Intent intent = new Intent();
								intent.putExtra("GROUP_IMAGE", listImgTypeNo.get(i));
								setResult(RESULT_OK, intent);
								finish();
							}
						}
                        
                    }  
                }).setNegativeButton("取消",  
                new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	finish();
                    }  
                }).create().show();
		
		
		
	}
	
}
