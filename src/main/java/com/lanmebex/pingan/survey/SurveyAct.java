/*
 * Lets the user fill three image slots by tapping one, choosing camera or gallery in a dialog, and
 * showing the returned picture in that slot. A slot tap sets exactly one of the isImage flags, and
 * onActivityResult reads that flag to route the bitmap, then clears it. A camera result supplies a
 * small bitmap in its extras. A gallery result is read fully through the ContentResolver into
 * bytes, decoded, written to a fixed local file, then shown. The confirm button only opens a
 * dialog whose positive button finishes the activity; the back and cancel buttons finish it too.
 */
package com.lanmebex.pingan.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmebex.pingan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SurveyAct extends Activity {
    /**
     * Passed to the gallery picker so that it offers only images.
     */
    protected static final String MIME_TYPE_IMAGE = "image/*";
    // 用来标识请求照相功能的activity
    protected static final int PICK_FROM_CAMERA = 20101216;
    // 用来标识请求gallery的activity
    protected static final int ACTIVITY_GET_IMAGE = 20101227;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private Button sureButton;
    private Button cancleButton;
    /**
     * Between a slot tap and its result, exactly one of these is true; onActivityResult uses the
     * first true one to choose the ImageView, then resets it.
     */
    private boolean isImage1 = false;
    private boolean isImage2 = false;
    private boolean isImage3 = false;
    /**
     * A gallery pick is saved to uploadFile + newName, so each pick overwrites the same file;
     * newName contains no ".png", so saveLocalBitmap always writes JPEG here.
     */
    private String newName = "android_image.jpg";
    private String uploadFile = "/data/data/com.lanmebex.pingan/";
    private String tempPic = "/data/data/com.lanmebex.pingan/temp.jpg";
    private Bitmap bitmap;
    private Uri originalUri;
    private File tmpFile=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey);
        // 设置好各个控件
        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);
        sureButton = (Button) findViewById(R.id.sureId);
        cancleButton = (Button) findViewById(R.id.cancleId);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
    	backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a full back key press, down then up, so onKeyDown sees it and clears the
				// slot flags before finish() closes the activity.
				SurveyAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK));
				SurveyAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
        // One listener serves all five views and tells them apart by object identity.
        sureButton.setOnClickListener(listener);
        cancleButton.setOnClickListener(listener);
        imageView1.setOnClickListener(listener);
        imageView2.setOnClickListener(listener);
        imageView3.setOnClickListener(listener);
    }

    // 按钮监听事件
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Marking this slot also clears the other two, so tapping another slot before a result
            // arrives simply retargets it.
            if (v == imageView1) {
                isImage1 = true;
                isImage2 = isImage3 = false;
                SurveyAct.this.showPhoneDialog();
            } else if (v == imageView2) {
                isImage2 = true;
                isImage1 = isImage3 = false;
                SurveyAct.this.showPhoneDialog();
            } else if (v == imageView3) {
                isImage3 = true;
                isImage1 = isImage2 = false;
                SurveyAct.this.showPhoneDialog();
            } else if (v == sureButton) {
                // showDailog only builds a dialog: its positive button finishes the activity, and
                // its negative button leaves the form open.
                SurveyAct.this.showDailog("提交成功！");
            } else if (v == cancleButton) {
                SurveyAct.this.finish();
            }

        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only a first back press clears the flags, not auto-repeats, so a result arriving after
        // backing out goes to no slot.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	isImage1=false;
        	isImage2=false;
        	isImage3=false;
        }
        return super.onKeyDown(keyCode, event); 
    }
    
    // 调用对话框，选择拍照或相册图片
    private void showPhoneDialog() {
        // onClick matches the dialog choice by index: 0 opens the camera and 1 opens the gallery.
        final CharSequence[] items = { "拍照上传", "相册选择" };
        new AlertDialog.Builder(SurveyAct.this).setTitle("请选择修改方式").setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // "拍照上传"
                            try {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no app handles image capture, ActivityNotFoundException is
                                // raised and turned into the error dialog below.
                                startActivityForResult(intent,PICK_FROM_CAMERA);
                            } catch (ActivityNotFoundException e) {
                                showDialog("错误消息", "找不到相机", "-1");
                            }
                        } else if (1 == item) {
                            // 相册选择
                            Intent mIntent = new Intent(
                                    Intent.ACTION_GET_CONTENT);
                            // Restricts the picker to content that can be opened as a stream,
                            // which openInputStream in onActivityResult needs.
                            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            mIntent.setType(MIME_TYPE_IMAGE);
                            startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
                        }
                    }
                }).show();
    }

    // 错误信息提示
    private void showDialog(String title, String message, String state) {
        // Shows title and message with one button that only closes the dialog.
        new AlertDialog.Builder(SurveyAct.this).setTitle(title).setMessage(
                message).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    
    /** 
     * 保存方法 
     * @throws IOException  
     */  
    private static void saveLocalBitmap(Bitmap bitmap,String fileName) throws IOException {  
          
        // The format is chosen by whether ".png" appears anywhere in the name, so "a.png.bak"
        // gives PNG and every other name gives JPEG at quality 100. Both I/O exceptions are
        // printed and swallowed, so callers never see a failure.
        File file = new File(fileName);  
        try {  
            FileOutputStream out = new FileOutputStream(file);  
            try {
            if(fileName.indexOf(".png")!=-1){
            	if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)){  
            		out.flush();  
               	 	out.close();
            	} 
            }else{
            	if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){  
                	out.flush();  
                	out.close();  
                }
            }  
            } finally {
                // Runs on every path, so the stream is closed even when compress returns false.
                out.close();
            }
         } catch (FileNotFoundException e) {  
              e.printStackTrace();  
         } catch (IOException e) {  
              e.printStackTrace();  
         }
     }

    // 相机和本地照片取值处理
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results are dropped, and the slot flag stays set until the next slot
        // tap or back press.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
        case PICK_FROM_CAMERA:
            // With ACTION_IMAGE_CAPTURE and no output URI, the camera returns a small bitmap under
            // the "data" extra rather than a file.
            Bitmap bm = (Bitmap) data.getExtras().get("data");
            if (isImage1) {
                imageView1.setImageBitmap(bm);
                isImage1 = false;
            } else if (isImage2) {
                imageView2.setImageBitmap(bm);
                isImage2 = false;
            } else if (isImage3) {
                imageView3.setImageBitmap(bm);
                isImage3 = false;
            }
            break;
        case ACTIVITY_GET_IMAGE:

            ContentResolver resolver = getContentResolver();  
            try {  
                // Opening and closing at once only creates or empties the file at tempPic; nothing
                // is written to it.
                FileOutputStream tempOut = new FileOutputStream(tempPic);  
                tempOut.close();
                if (requestCode == ACTIVITY_GET_IMAGE) {  
                    originalUri = data.getData();  
                }  
                
                // The stream is cast to FileInputStream, so a provider returning another stream
                // type raises ClassCastException; the catch below swallows it and no slot is
                // filled.
                FileInputStream fips2 = (FileInputStream) resolver.openInputStream(Uri.parse(originalUri.toString()));
                // 3500000 is only the starting buffer size, and larger images make the buffer
                // grow.
                byte[] mContent = getBytesFromInputStream(fips2,3500000);  
                fips2.close();  
                // Null options mean a default decode; bytes that don't decode give null, and then
                // nothing is saved or shown.
                bm = getPicFromBytes(mContent, null);  
                
                if (bm!= null) {  
                	// The file is written before the picture is shown, and because saveLocalBitmap
                	// swallows its errors, the picture is shown even if the write failed.
                	saveLocalBitmap(bm,uploadFile+newName);
                    if (isImage1) {
                        imageView1.setImageBitmap(bm);
                        isImage1 = false;
                    } else if (isImage2) {
                        imageView2.setImageBitmap(bm);
                        isImage2 = false;
                    } else if (isImage3) {
                        imageView3.setImageBitmap(bm);
                        isImage3 = false;
                    }
                }  
            } catch (Exception e) {  
                // Any failure is only printed, so no slot is filled and its flag stays set.
                e.printStackTrace();  
            }
            break;
           default:
                break;
        }
    }

    /** 
     * 从输入流读取数据。 
     *  
     * @param is 
     *            输入流。 
     * @param bufsiz 
     *            缓冲池初始大小，不够时加大。 
     * @return 读取到的数据。字节数组。 
     * @throws IOException 
     */  
    private static byte[] getBytesFromInputStream(InputStream is, int bufsiz) throws IOException {  
        // Reads 4096-byte chunks into a ByteBuffer, growing it whenever a chunk will not fit, and
        // returns exactly total bytes. For example, with bufsiz 10, after 8 bytes only 2 remain; a
        // 4096-byte read makes a new buffer of 10*2+4096 = 4116 that keeps the 8 bytes and then
        // appends the 4096. An empty stream gives a zero-length array, and the stream is left open
        // for the caller.
        int total = 0; 
        byte[] bytes = new byte[4096];  
        ByteBuffer bb = ByteBuffer.allocate(bufsiz);  
        while (true) {  
            int read = is.read(bytes);  
            if (read == -1)  
                break;  
            if (bb.remaining() < read) {
                // 缓冲池不够时加大
                bb.flip();
                bb = ByteBuffer.allocate(bb.capacity() * 2 + read).put(bb);
            }
            bb.put(bytes, 0, read);  
            total += read;  
        }  
        byte[] content = new byte[total];  
        // Switches from writing to reading so get starts at index 0.
        bb.flip();  
        bb.get(content, 0, total);  
        return content;  
      }
    
    /** 
     * 从字节数组获取图片对象。 
     *  
     * @param bytes 
     *            图片数据。 
     * @param opts 
     *            加载选项。 
     * @return 位图对象。 
     */  
    private static Bitmap getPicFromBytes(byte[] bytes,BitmapFactory.Options opts) {  
        // Null bytes give null; null opts fall back to the default decode.
        if (bytes != null)  
            if (opts != null) {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);  
            } else {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
            }  
        return null;  
    }  
    /**
     * The positive button finishes the activity and the negative button only closes the dialog.
     */
    private void showDailog(String mess){
    	new AlertDialog.Builder(SurveyAct.this)
		.setTitle("提示消息")
		.setMessage(mess)
		.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SurveyAct.this.finish();
			}
		})// 设置确定按钮 
		.setNegativeButton("取 消", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create()// 创建对话框 
		.show();// 显示对话框
    }
    
    /**
     * Its result arrives under ACTIVITY_GET_IMAGE, whose handler reads only the URI from getData
     * and no returned bitmap extra.
     */
    private void getImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType(MIME_TYPE_IMAGE);
            intent.putExtra("crop", false);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, ACTIVITY_GET_IMAGE);
        } catch (ActivityNotFoundException e) {
            showDialog("错误消息", "找不到相册", "-1");
        }
    }

}
