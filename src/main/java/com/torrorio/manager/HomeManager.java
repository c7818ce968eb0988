/*
 * Sends one request, sumlist, which forwards the caller's map to Consts.URL + "app/sumlist.shtml"
 * through a DaoUtil built from the given Context.
 */
package com.torrorio.manager;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.consts.Consts;
import com.torrorio.util.DaoUtil;

import java.util.Map;

public class HomeManager {
	private Context context;
	private DaoUtil daoUtil;
	public HomeManager(Context context) {
		this.context = context;
		daoUtil = new DaoUtil(context);
	}
	
	public void sumlist(RequestCallBack<String> callBank,Map<String, String> map){
		String url=Consts.URL+"app/sumlist"+".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
}
