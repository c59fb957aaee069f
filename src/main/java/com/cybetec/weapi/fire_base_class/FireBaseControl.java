/*
 * Checks whether a JSON config file on disk lists a client whose Android package name equals a
 * given one. control reads the file through FileCfg, parses it with Gson into FireBase, walks the
 * client list and returns true at the first match. A read error, missing content, malformed JSON,
 * a missing client list, or no match all return false.
 */
package com.cybetec.weapi.fire_base_class;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cybetec.client.file.FileCfg;

import java.io.File;

public class FireBaseControl {
   Context  context;

    public FireBaseControl(Context context) {
        this.context = context;
    }

      public boolean control(String path,String packageName){
      String json=null;
          try {
              json=new FileCfg(context).getJson(new File(path));
          } catch (Exception e) {
              e.printStackTrace();
          }
          if (json==null){
              return false;
          }else {
              final GsonBuilder gsonBuilder = new GsonBuilder();
              gsonBuilder.setDateFormat("M/d/yy hh:mm a");
              final Gson gson = gsonBuilder.create();

              try {
                  FireBase fireBase =gson.fromJson(json, FireBase.class);
                  // Gson yields null for empty input
                  if (fireBase==null || fireBase.getClient()==null){
                      return false;
                  }else {
                      if (fireBase.getClient().size()>0){
                          for (int i=0;i<fireBase.getClient().size();i++){
                              // Every link in the chain is checked for null, so an incomplete
                              // entry is skipped instead of throwing. The package match is exact
                              // and case-sensitive, so "com.a.b" does not match "com.A.b".
                              if (fireBase.getClient().get(i).getClientInfo()!=null
                                      && fireBase.getClient().get(i).getClientInfo().getAndroidClientInfo()!=null
                                      && fireBase.getClient().get(i).getClientInfo().getAndroidClientInfo().getPackageName()!=null
                                      && fireBase.getClient().get(i).getClientInfo().getAndroidClientInfo().getPackageName().equals(packageName)){
                                  return true;
                              }
                          }
                      }
                  }
              }catch (JsonSyntaxException e){
                  e.printStackTrace();
                  return false;
              }

          }



          return false;
      }
}
