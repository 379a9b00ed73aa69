/*
 * Application object that holds session values shared across screens: login and menu JSON strings,
 * employee and department identifiers, echoStr, flags and a list of chosen people. onCreate starts
 * the Baidu map SDK and sets up the empty person list and a cleared close flag, so list methods
 * depend on onCreate having run. Other screens reach it through getApplicationContext.
 */
package com.draroto.com.ehr;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class C_Global extends Application {
  private String  jsob;
  private String  jsomenu;
  private String  empid;
  private String  deptid;
  /**
   * DeptList puts this value into the e parameter of its request URLs.
   */
  private String  echoStr;
  public String  getjsob(){return this.jsob;}
  public void  setjsob(String jsob){ this.jsob=jsob;};
  public String  getjsomenu(){return this.jsomenu;}
  public void  setjsomenu(String jsomenu){ this.jsomenu=jsomenu;};
  public String  getechoStr(){return this.echoStr;}
    public void  setechoStr(String echoStr){ this.echoStr=echoStr;};

    public String  getempid(){return this.empid;}
    public void  setempid(String empid){ this.empid=empid;};


    public String  getdeptid(){return this.deptid;}
    public void  setdeptid(String deptid){ this.deptid=deptid;};


    /**
     * When set, DeptList finishes itself on its next onResume, so one flag can close a chain of
     * open screens.
     */
    private boolean isClosePage;
  private boolean isWeb;
    private List<Map<String,Object>> personlist;
    private String AppInfo_Title;
    public void setAppInfo_Title(String AppInfo_Title){
        this.AppInfo_Title=AppInfo_Title;
    };
    public String getAppInfo_Title(){ return this.AppInfo_Title;};

    private String HeadIcon;
    public void setHeadIcon(String HeadIcon){
        this.HeadIcon=HeadIcon;
    };
    public String getHeadIcon(){ return this.HeadIcon;};

    public void setisWeb(boolean isWeb){
      this.isWeb=isWeb;
    };
    public boolean getisWeb(){ return this.isWeb;};


    @Override
    public void onCreate(){
        super.onCreate();
        //-----------------百度地图-----------------begin
        SDKInitializer.initialize(this);
        //-----------------百度地图-----------------end

        personlist=new ArrayList<Map<String,Object>>();
        isClosePage=false;
    }

    public void setClosePage(boolean isClosePage){
        this.isClosePage=isClosePage;
    }
    public boolean getClosePage(){ return this.isClosePage;}



    private String deptName;
    public void setdeptName(String departName){
        this.deptName=departName;
    };
    public String getdeptName(){ return this.deptName;};


    //-----------------人员选择-------------begin
    public void RemovePersonAll(){
        // Clears the list in place, so any caller still holding the result of GetPersonInfo sees
        // it empty too.
        this.personlist.clear();
    }
    public List<Map<String, Object>> GetPersonInfo(){
        // Returns the list itself rather than a copy.
        return this.personlist;
    }

    /**
     * Skips a map whose Person_ID string equals one already in the list; each map and stored entry
     * must carry a non-null Person_ID.
     */
    public void AddPersonInfo(Map<String,Object> map){
        boolean istrue=false;
        if (this.personlist.size()>0){
            for (int i=0;i<this.personlist.size();i++){
                if (this.personlist.get(i).get("Person_ID").toString().equals(map.get("Person_ID").toString())){
                    istrue=true;
                }
            }
            if (!istrue){
                this.personlist.add(map);
            }
        }else{
            this.personlist.add(map);
        }

    }

    //-----------------人员选择-------------end
}
