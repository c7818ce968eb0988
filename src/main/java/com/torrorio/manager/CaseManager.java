/*
 * Builds one server address per case operation and passes it, with the caller's parameter map and
 * callback, to a shared DaoUtil, so each public method is a thin wrapper that differs only in its
 * path. Every address has the form Consts.URL + "app/" + name + ".shtml". For example, findCasezp
 * requests Consts.URL + "app/findCasezp.shtml". No method reads or changes the map, and all return
 * void, so the server's String reply is handed back through the RequestCallBack the caller
 * supplied.
 */
package com.torrorio.manager;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.consts.Consts;
import com.torrorio.util.DaoUtil;

import java.util.Map;

/**
 * 
 * 类名称：CaseManager
 * 类描述： 案件管理
 *
 */
public class CaseManager {
	/**
	 * Created once per manager in the constructor and reused by every request method below.
	 */
	private DaoUtil daoUtil;

	/**
	 * The Context is only passed on to DaoUtil, and this class keeps no reference to it.
	 */
	public CaseManager(Context context) {
		daoUtil = new DaoUtil(context);
	}

	/**
	 * 审批单位owner列表
	 * 
	 * @param callBank
	 * @param map
	 */
	public void findzpdw(RequestCallBack<String> callBank,
			Map<String, String> map) {
		// Here and in most methods the path segment matches the method name, and the map is
		// forwarded unchanged as the request parameters.
		String url = Consts.URL + "app/findzpdw" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}

	public void findzpr(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findzpr" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}

	public void findwdr(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findwdr" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 本人的案件查询
	 * @param callBank
	 * @param map
	 */
	public void findCasezp(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findCasezp" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
	/**
	 * 嫌疑人用户 owner查询
	 * @param callBank
	 * @param map
	 */
	public void findCaseuserzp(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findCaseuserzp" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
	
	/**
	 * Counterpart of findCaseuserzp that differs only in the path, findCaseuserwd instead of
	 * findCaseuserzp.
	 */
	public void findCaseuserwd(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findCaseuserwd" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 待办事宜查询
	 * @param callBank
	 * @param map
	 */
	public void findCasezpyw(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findCasezpyw" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * owner已办事宜查询
	 */
	public void findCaseslyw(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findCaseslyw" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 查询转派到的菜单界面
	 */
	public void findCasezpmenu(RequestCallBack<String> callBank,
			Map<String, String> map) {
		// Unlike the other methods, the path does not follow the method name: findCasezpmenu
		// requests app/findmulu.shtml, so searching the server side for the method name will not
		// find its endpoint.
		String url = Consts.URL + "app/findmulu" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 审批查看转派到的单位的详情
	 */
	public void findzpdwr(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findzpdwr" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 待办事宜审查
	 */
	public void findysscr(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/findysscr" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存转派的单位和人
	 */
	public void savezpdwr(RequestCallBack<String> callBank,
			Map<String, String> map) {
		// Save methods make the same call as queries. Nothing in this class tells reads from
		// writes, so the effect depends only on the path the server receives.
		String url = Consts.URL + "app/savezpdwr" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存owner审查
	 */
	public void saveYssc(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/saveYssc" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存owner 将时间安排为通知
	 */
	public void savetongzhi(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/savetongzhi" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存拟制结果登记表中的意见
	 * @param callBank
	 * @param map
	 */
	public void saveYzjg(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/saveYzjg" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存备查材料
	 * @param callBank
	 * @param map
	 */
	public void saveBccl(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/saveBccl" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存密码
	 * @param callBank
	 * @param map
	 */
	public void saveMm(RequestCallBack<String> callBank,
			Map<String, String> map) {
		// The password fields travel in the map like any other parameter, and this method adds no
		// handling of its own.
		String url = Consts.URL + "app/saveMm" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存羁押调动的数据
	 * @param callBank
	 * @param map
	 */
	public void saveJabg(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/saveJabg" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存羁押释放书
	 * @param callBank
	 * @param map
	 */
	public void saveJabgst(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/saveJabgst" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存处理结果
	 * @param callBank
	 * @param map
	 */
	public void saveJieGui(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/saveJieGui" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	/**
	 * 保存签字
	 * @param callBank
	 * @param map
	 */
	public void signpic(RequestCallBack<String> callBank,
			Map<String, String> map) {
		String url = Consts.URL + "app/signpic" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
	
	/**
	 * 上传的图片
	 * @param callBank
	 * @param map
	 * @param file
	 */
	public void Savepic( RequestCallBack<String> callBank,Map<String, String> map,String[] file){
		String url = Consts.URL + "app/Savepic" + ".shtml";
		// This is the only method that uses the four-argument dealData overload, passing the
		// String array of files alongside the map, so uploads take a different overload from every
		// other request here.
		daoUtil.dealData(url,map,file, callBank);
	}
	
	
	/**
	 * 判断备查中yzjgcode类型
	 * @param callBank
	 * @param map
	 */
	public void yzjgcodelist(RequestCallBack<String> callBank,Map<String, String> map){
		String url = Consts.URL + "app/yzjgcodelist" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
	
	public void mwsedit(RequestCallBack<String> callBank,Map<String, String> map){
		// Like the rest, this builds app/mwsedit.shtml and forwards the map and callback without
		// checks, so a null map or callback is passed on as is.
		String url = Consts.URL + "app/mwsedit" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
	public void delList(RequestCallBack<String> callBank,Map<String, String> map){
		String url = Consts.URL + "app/delList" + ".shtml";
		daoUtil.dealData(url, map, callBank);
	}
	
	
	
}
