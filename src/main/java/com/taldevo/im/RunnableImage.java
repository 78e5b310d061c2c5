/*
 * Loads one bitmap on a worker thread and passes it, or null when loading fails, to
 * ImageHelper.UpdateImage together with the caller's target array. When path is "file", the url is
 * a local file decoded down to a size bound held in fileName. Otherwise fileName names a cached
 * image that is tried first, and on a miss the url is downloaded with SendPost.getPropelPic and
 * saved to the cache.
 */
package com.taldevo.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldevo.common.SendPost;

class RunnableImage implements Runnable
{
	String fileName;
	String url;
	Object target;
	String path;
	
	public RunnableImage(String getFileName,String getUrl,Object getTarget, String getPath)
	{
		fileName=getFileName;
		url=getUrl;
		target=getTarget;
		path=getPath;
	}
	@Override
	public void run()
	{
		//需要改图片大小
		if(path!=null&&path.equals("file")){
			String getFileName=fileName;
			String getUrl=url;
			Object getTarget=target;
			((Object[])target)[0]=Thread.currentThread();
			// In this mode fileName must be "width:height" as two integers, or parsing throws
			// before anything is reported.
			int width=Integer.valueOf(getFileName.split(":")[0]);
			int height=Integer.valueOf(getFileName.split(":")[1]);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(getUrl,newOpts);
			// Both sizes stay -1 when the file cannot be decoded, so the target still gets a null
			// result.
			if(newOpts.outHeight==-1 || newOpts.outWidth==-1){
				ImageHelper.UpdateImage(new Object[]{null,getTarget});
				return ;
			}
			// Picks the smallest power of two that brings the pixel count within width*height,
			// capped at 128. For example, a 4000x3000 file with bound 800:600 (480000) gives
			// 1.2e7, 3e6 and 750000 at scales 1, 2 and 4, then 187500 at scale 8, which is chosen.
			for(int scale=1;scale<256;scale*=2){
				if(scale*2>=256 || newOpts.outWidth*newOpts.outHeight/(scale*scale)<=width*height){
					newOpts.inSampleSize = scale;
					break;
				}
			}
			newOpts.inJustDecodeBounds = false;
			Bitmap b = BitmapFactory.decodeFile(getUrl, newOpts);
			ImageHelper.UpdateImage(new Object[]{b,getTarget});
			return ;
		}else{
				
	
		String getFileName=fileName;
		String getUrl=url;
		Object getTarget=target;
		((Object[])target)[0]=Thread.currentThread();
		Bitmap b= FileHelper.getBitmap(getFileName);
		if(b!=null)
		{
			//读到本地图片,返回缓存
			ImageHelper.UpdateImage(new Object[]{b,getTarget});
		}
		else
		{
			//开始下载
			
			b= SendPost.getPropelPic(getUrl);
			if(b!=null)
			{
				// When path is given, the downloaded bitmap is saved there as well as under the
				// cache name.
				if(path!=null)
				{
				FileHelper.saveBitmap(path, b);
				}
				//保存图片
				FileHelper.saveBitmap(getFileName, b);
				//返回缓存
				ImageHelper.UpdateImage(new Object[]{b,getTarget});
			}
			else	//下载失败
			{	
				ImageHelper.UpdateImage(new Object[]{null,getTarget});
			}
		}
		}
	}

}
