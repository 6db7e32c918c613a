/*
 * Loads remote images into ImageView widgets through Glide, using one shared object from
 * getInstance. Three loaders build the address from the image host in Url, a slash and a file
 * name, while loadOther takes a full address. Each loader prints and swallows any exception thrown
 * while the request is being started.
 */
package com.dalmevo.sfriends.request;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageHandler {

    private static ImageHandler instance;

    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static ImageHandler getInstance() {
        if(instance==null){
            instance=new ImageHandler();
        }
        return instance;
    }

    public void loadNormal(Context context, String url, ImageView imageView){
        try {
            // A null name still builds an address ending in "/null", because string concatenation
            // accepts null.
            Glide
                    .with(context)
                    .load(Url.IMAGE_URL() + "/" + url)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadPreview(Context context, String url, ImageView imageView){
        try {
            // There is no centerCrop here, so the view's own scale type decides how the image
            // fits.
            Glide
                    .with(context)
                    .load(Url.IMAGE_URL() + "/" + url)
                    .skipMemoryCache(false)
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadSmall(Context context, String url, ImageView imageView){
        try {
            // Every ".jpg" in the name is replaced, so "a.jpg" becomes "a_small.jpg"; a name
            // without ".jpg" passes through unchanged and loads the full image.
            String smallImage=url.replace(".jpg","_small.jpg");
            Glide
                    .with(context)
                    .load(Url.IMAGE_URL() + "/" + smallImage)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadOther(Context context, String url, ImageView imageView){
        try {
            // The address is used as given, with no image host added in front.
            Glide
                    .with(context)
                    .load(url)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .into(imageView);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
