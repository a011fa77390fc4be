/*
 * Reads an advertising identifier from the app's bundled "ok_adid.cfg" asset, which is parsed as a
 * Java properties file. It returns the value under the ADID key, or an empty string when the
 * activity is null or the asset cannot be read.
 */
package com.taltevel.helper;

import android.app.Activity;

import com.taltevel.helper.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdHelper {
    public static final String FILE_NAME = "ok_adid.cfg";
    public String getAdId(Activity mActivity){
        String adid="";
        if(mActivity==null){
            Logger.d("Please pass in Context is available !");
            return adid;
        }
        try {
            InputStream inputStream=mActivity.getAssets().open(FILE_NAME);
            Properties properties=new Properties();
            properties.load(inputStream);
            inputStream.close();
            // If the file has no ADID key, getProperty returns null, so callers can get null
            // rather than an empty string.
            adid=properties.getProperty("ADID");
        }catch (IOException e){
            Logger.e("ok_adid.cfg is not exist !");
        }
        return adid;
    }
}
