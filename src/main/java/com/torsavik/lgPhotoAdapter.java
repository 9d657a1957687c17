/*
 * Backs a ViewPager with a list of file paths for photos, videos and their thumbnails.
 * instantiateItem() inflates a page holding a PhotoView loaded through Picasso and a play button
 * that opens ActPlayer, swapping thumbnail entries for originals that exist. getItemPosition()
 * repeats that swap for image thumbnails after notifyDataSetChanged(), returning POSITION_NONE so
 * the pager rebuilds those pages. Most list methods lock mPathList, but getCount, checkExists,
 * instantiateItem and getItemPosition use it without the lock.
 */
package com.torsavik;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.ActPlayer;
import com.cybeRel.LgFile;
import com.cybeRel.lgUtil;
import com.elveNia.lxBtn;
import com.squareup.picasso.Picasso;
import com.symax30.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class lgPhotoAdapter extends PagerAdapter {

	private final static String TAG="lgPhotoAdapter";
    /**
     * Shared by all methods; getList hands out this live list rather than a copy.
     */
    private final List<String> mPathList = new ArrayList<String>();
	private String SaveFolder = null;
	private float width = 0;
	private float height = 0;
	private LayoutInflater inflater;
	private Context context = null;

	/**
	 * Receives the tapped image's tag, which is the path it displays, or null.
	 */
	public OnClickListener mClickCbk = null;

	public interface OnClickListener {
		void OnClickListener(String path);
	};

	public lgPhotoAdapter(Context mContext)
	{
		context=mContext;
		inflater = LayoutInflater.from(mContext);
		synchronized (mPathList)
		{
			mPathList.clear();
		}
	}
	public lgPhotoAdapter(Context mContext,ArrayList<String> list){
		context=mContext;
		inflater = LayoutInflater.from(mContext);
		synchronized (mPathList)
		{
			mPathList.clear();
			mPathList.addAll(list);
		}
	}

	public List<String> getList()
	{
		return mPathList;
	}

	public void setList(List<String> list,String folder)
	{
		SaveFolder = folder;
		synchronized (mPathList) {
			mPathList.clear();
			// A null or empty list leaves the adapter empty; notifyDataSetChanged then makes the
			// pager re-ask getItemPosition for its pages.
			if (null != list && list.size() > 0)
			{
				mPathList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	public boolean checkExists(String filepath)
	{
		boolean isExists = false;
		// An empty path counts as present; this method takes no lock and relies on addItem holding
		// it.
		if (TextUtils.isEmpty(filepath)) return true;
		for (String t : mPathList)
		{
			if (t == null || !t.equals(filepath)) continue;
			isExists = true;
			break;
		}

		return isExists;
	}

	public void addItem(String filepath)
	{
		if (TextUtils.isEmpty(filepath)) return;
		synchronized (mPathList)
		{
			boolean isExists = checkExists(filepath);

			// Duplicates are skipped; neither addItem nor delItem calls notifyDataSetChanged, so
			// the caller must.
			if (!isExists) mPathList.add(filepath);
		}
	}

	public String GetItem(int position)
	{
		String item = null;
		synchronized (mPathList) {
			if (position >= 0 && position < mPathList.size())
			{
				item = mPathList.get(position);
			}
		}
		return item;
	}

	public void delItem(int position)
	{
		synchronized (mPathList)
		{
			if (position >= 0 && position < mPathList.size())
			{
				String t = mPathList.get(position);
				if (t == null) return;
				// The file is deleted through LgFile before the entry is removed; remove(t) drops
				// the first entry equal to t.
				LgFile.deleteFileUp(context,t);
				mPathList.remove(t);
			}
		}
	}
	public int getIndex(String filepath)
	{
		if (TextUtils.isEmpty(filepath)) return -1;

		synchronized (mPathList) {
			for (int idx = 0; idx < mPathList.size(); idx++) {
				String t = mPathList.get(idx);
				if (t == null || !t.equals(filepath)) continue;
				return idx;
			}
		}

		return -2;
	}

	/**
	 * Matches an entry equal to either path; returns -1 only when both are empty.
	 */
	public int getIndex(String filepath,String thumbpath)
	{
		if (TextUtils.isEmpty(filepath) && TextUtils.isEmpty(thumbpath)) return -1;

		synchronized (mPathList) {
			for (int idx = 0; idx < mPathList.size(); idx++) {
				String t = mPathList.get(idx);
				if (t == null || (!t.equals(filepath) && !t.equals(thumbpath))) continue;
				return idx;
			}
		}

		return -2;
	}

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
		if(object instanceof String)
		{
			Log.i(TAG, "setPrimaryItem: String:"+object);
		}else {
			Log.i(TAG, "setPrimaryItem: Object:"+object);
		}
    }

    @Override
    public int getCount() {
        return mPathList.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = inflater.inflate(R.layout.lg_photo_adapter, null);
		PhotoView imageView = (PhotoView) view.findViewById(R.id.PhotoViewImgView);

		// The PhotoView tag lets getItemPosition reach the path stored on the image.
		view.setTag(imageView);

		String filepath = mPathList.get(position);
		// path used by the play button
		String btnPath;


        boolean isVideoFile = lgUtil.checkFType(filepath,"avi");

        if (isVideoFile){
			try {
				File file = new File(filepath);
				String filename = file.getName();
				long fsize = file.length();

				fsize = fsize/1024;

				int PathlessLen = filename.length();
				int all = filepath.length();
				// For a path such as /d/x.avi, the folder is /d/, so the image loads
				// /d/Thumbnail/Thumbnail_x.avi.pic while the play button keeps /d/x.avi.
				String realpath = filepath.substring(0, all-PathlessLen);

				realpath += "Thumbnail/Thumbnail_";
				btnPath = filepath;
				filepath = realpath + filename + ".pic";
			} catch (Exception e) {
				btnPath = filepath;
			}
		}else if (filepath.endsWith(".avi.pic")){
			// Example: /d/Thumbnail/Thumbnail_x.avi.pic maps to /d/x.avi; if that exists the list
			// entry is replaced, otherwise the button keeps the thumbnail path and is shown
			// dimmed.
			btnPath = filepath.replace("Thumbnail/Thumbnail_","").replace(".avi.pic", ".avi");
			if (LgFile.IsExists(btnPath))
			{
				mPathList.set(position,btnPath);
			}else{
				btnPath = filepath;
			}
		}else if(lgUtil.checkFType(filepath,"jpg","png","jpeg") && filepath.contains("Thumbnail/Thumbnail_")) {
			String path = filepath.replace("Thumbnail/Thumbnail_","");
			btnPath = filepath;
			// The list entry and the displayed path switch to the original, while btnPath keeps
			// the thumbnail path.
			if (LgFile.IsExists(path)) {
				mPathList.set(position,path);//替换成原始文件的路径
				filepath = path;
			}
		}else{
			btnPath = filepath;
		}

		imageView.setTag(filepath);
		if(!TextUtils.isEmpty(filepath)) {
			String picPath = filepath;
			// Videos display a sibling image, e.g. /d/v.mp4 loads /d/v.mp4.pic.
			if(lgUtil.checkFType(filepath,"mov","mp4","avi")){
				picPath += ".pic";
			}

			Picasso.with(context).load(new File(picPath)).fit().into(imageView);
		}

		imageView.setOnClickListener(new
				 View.OnClickListener() {
					 @Override
					 public void onClick(View view) {
						 Log.d(TAG, "onClick: "+view.getTag());
						 if (mClickCbk != null)
							 mClickCbk.OnClickListener(view.getTag()!=null?view.getTag().toString():null);
					 }
				 });

		// playEnable marks a video thumbnail whose original is missing; the button shows for it or
		// for a real video, at half opacity in the thumbnail case.
		boolean playEnable=btnPath.endsWith(".avi.pic");
		boolean isVideo=lgUtil.checkFType(btnPath,"mov","mp4","avi");

		lxBtn btnPlay=(lxBtn)view.findViewById(R.id.PhotoViewVideoBtn);
		btnPlay.Init(false,R.mipmap.file_playbtn_def,R.mipmap.file_playbtn_sel);
		btnPlay.setVisibility(isVideo||playEnable?View.VISIBLE:View.GONE);
		btnPlay.setAlpha(playEnable?0.5f:1f);
		btnPlay.setTag(btnPath);
		btnPlay.setOnClickListener(new
			View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object objtag=view.getTag();
					if (objtag instanceof String)
					{
						String playPath=(String)objtag;
						Log.i(TAG, "视频播放: "+playPath);
						String playTitle=new File(playPath).getName();
						Intent it=new Intent(context, ActPlayer.class);
						// These flags bring an ActPlayer already in the task to the top, clearing
						// activities above it, instead of starting another.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.putExtra("PlayPathKey",playPath);
						it.putExtra("PlayTitleKey",playTitle);
						it.putExtra("PlayDateTimeKey","");
						context.startActivity(it);
					}
				}
		});
		// Set after setOnClickListener, which makes a view clickable, so only real video paths
		// respond to taps.
		btnPlay.setClickable(isVideo);

		container.addView(view);

		Log.i(TAG, "instantiateItem:   "+filepath);

		return view;
	}

    @Override
    public int getItemPosition(Object object) {
		Log.w(TAG, "getItemPosition: 刷新。。。。。");
		//   判断原始文件是否存在，有的话，把缩略图路径换成原始文件
		View v=(View) object;
		Object tag = v.getTag();
		if(tag instanceof PhotoView)
		{
			Object information = ((PhotoView) tag).getTag();
			if(information instanceof String) {
				String imginfo = (String)information;
				boolean badjpgfile=imginfo.contains("Thumbnail/Thumbnail_");

				if(lgUtil.checkFType(imginfo,"jpg","png","jpeg") && badjpgfile) {
					String originalPath = imginfo.replace("Thumbnail/Thumbnail_","");
					// A thumbnail whose original appeared after the page was built: the entry is
					// replaced and POSITION_NONE makes the pager destroy and re-instantiate the
					// page.
					if (LgFile.IsExists(originalPath)) {
						int item = mPathList.indexOf(imginfo);
						if (item >= 0) {
							mPathList.set(item,originalPath);//替换成原始文件的路径
							v.setTag(originalPath);
							return POSITION_NONE;
						}
					}
				}
				else if(imginfo.endsWith(".avi.pic")){
					// Video thumbnail pages are always rebuilt so instantiateItem can check again
					// for the original.
					return POSITION_NONE;
				}
			}

		}
        return POSITION_UNCHANGED;
    }



	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
