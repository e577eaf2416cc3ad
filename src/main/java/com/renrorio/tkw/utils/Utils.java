/*
 * Turns JSON response text into bean objects and lists, with one static method for each response
 * shape. Each method reads either a fixed top-level array key or a key the caller passes in. Every
 * method returns early on null input, parses the text with org.json, walks the array, skips
 * elements that are not JSON objects, and copies fields into a new bean, often putting a default
 * in place of a missing or empty field. List methods add one bean per object. Single-bean methods
 * write every object into the same bean, so a later object overwrites the fields it sets. The
 * methods keep no state of their own; only analyShareContent writes shared values, into two static
 * fields of Constant.
 */
package com.renrorio.tkw.utils;

import com.renrorio.tkw.beans.AboatWe;
import com.renrorio.tkw.beans.Address;
import com.renrorio.tkw.beans.AdvertisementBean;
import com.renrorio.tkw.beans.City;
import com.renrorio.tkw.beans.CityArea;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.CollectListBean;
import com.renrorio.tkw.beans.Comment;
import com.renrorio.tkw.beans.GoodsInfoBean;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.beans.ImgBean;
import com.renrorio.tkw.beans.InformationBean;
import com.renrorio.tkw.beans.LoginInfo;
import com.renrorio.tkw.beans.MerchantInfoBean;
import com.renrorio.tkw.beans.MerchantListBean;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.beans.PlatformAdBean;
import com.renrorio.tkw.beans.SearchList;
import com.renrorio.tkw.beans.Version;
import com.renrorio.tkw.constant.Constant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so it needs no instance, and its parsers are independent
 * of one another and can be called in any order.
 */
public class Utils {
	/**
	 * Builds one GoodsListBean for each object in the goods_list array. The list can be shorter
	 * than the array because elements that are not objects are skipped without a bean.
	 */
	public static List<GoodsListBean> analyGoodsList(String result)throws JSONException {
		List<GoodsListBean>  goodsListBeans = null;
		// A null or empty response skips parsing, and the method returns null rather than an empty
		// list, so callers must handle both null and an empty list.
		if(result != null && !"".equals(result)){
			// The JSONObject constructor throws JSONException for text that is not a JSON object,
			// and getJSONArray throws when goods_list is missing or not an array; both go straight
			// to the caller.
			JSONArray arrays = new JSONObject(result).getJSONArray("goods_list");
			goodsListBeans = new ArrayList<GoodsListBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	GoodsListBean goodsListBean = new GoodsListBean();
		            JSONObject obj=(JSONObject)value;
		            // Each of these text fields is copied only when the key is present and its
		            // text is non-empty. Otherwise the setter is never called and the bean keeps
		            // its constructor value. The path key is stored as the icon.
		            if(obj.has("id") && !"".equals(obj.getString("id"))){
		            	
		            	goodsListBean.setId(obj.getString("id").toString());
		            }
		            if(obj.has("name") && !"".equals(obj.getString("name"))){
		            	goodsListBean.setName(obj.getString("name").toString());
		            }
		            if(obj.has("path") && !"".equals(obj.getString("path"))){
		            	goodsListBean.setIcon(obj.getString("path").toString());
		            }
		            if(obj.has("intro") && !"".equals(obj.getString("intro"))){
		            	goodsListBean.setIntro(obj.getString("intro").toString());
		            }
		            if(obj.has("price") && !"".equals(obj.getString("price"))){
		            	goodsListBean.setPrice(obj.getString("price").toString());
		            }
		            if(obj.has("type") && !"".equals(obj.getString("type")))
		            	goodsListBean.setType(obj.getString("type"));
		            // juli is read as text, parsed to a double and rounded to two decimals. A
		            // missing, empty, unparsable, zero or negative value always ends as 0, so
		            // every bean gets a number. For example, "3.14159" gives 3.14, "-2" gives 0,
		            // and "abc" prints a stack trace and gives 0.
		            if(obj.has("juli") && !"".equals(obj.getString("juli"))){
		            	double juli = 0;
		            	// The parse failure is caught here so that one bad distance does not abort
		            	// the whole list; juli stays at its starting 0 and then takes the else
		            	// branch below.
		            	try {
		            		juli = Double.valueOf(obj.getString("juli").toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
		            	if(juli > 0){

		            		try {
		            			// BigDecimal rounds at scale 2 with HALF_UP and the result is
		            			// turned back into a double, so 7.129 becomes 7.13 and 2.5 stays
		            			// 2.5.
		            			BigDecimal bg = new BigDecimal(juli); 
		            			juli = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		} 
		            		goodsListBean.setJuli(juli);
		            	} else{
		            		goodsListBean.setJuli(0);
		            	}
		            } else{
		            	goodsListBean.setJuli(0);
		            }
		            // Unlike the fields above, discount and originalPrice are set in every case,
		            // to "" when absent or empty, so both end as either the server text or an
		            // empty string.
		            if(obj.has("discount") && !"".equals(obj.getString("discount"))){
		            	goodsListBean.setDiscount(obj.getString("discount").toString());
		            } else{
		            	goodsListBean.setDiscount("");
		            }
		            if(obj.has("originalPrice") && !"".equals(obj.getString("originalPrice"))){
		            	goodsListBean.setOriginalPrice(obj.getString("originalPrice").toString());
		            } else{
		            	goodsListBean.setOriginalPrice("");
		            }
		            goodsListBeans.add(goodsListBean);
		        }
		    }
		}
		// The result is null only for null or empty input; otherwise it is a list, possibly empty.
		return goodsListBeans;
	}
	
	/**
	 * Reads the getPlatformAd array into PlatformAdBean objects, with the same null, empty and
	 * JSONException rules as analyGoodsList. It returns an ArrayList rather than a List.
	 */
	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String result)throws JSONException {
		ArrayList<PlatformAdBean> platformadbeans = null;
		if(result != null && !"".equals(result)){
			JSONArray arrays = new JSONObject(result).getJSONArray("getPlatformAd");
			platformadbeans = new ArrayList<PlatformAdBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	PlatformAdBean platformadbean  = new PlatformAdBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("name") && !"".equals(obj.getString("name"))){
		            	platformadbean.setName(obj.getString("name").toString());
		            }
		            if(obj.has("path") && !"".equals(obj.getString("path"))){
		            	platformadbean.setPath(obj.getString("path").toString());
		            }
		            
		            if(obj.has("jumpurl") && !"".equals(obj.getString("jumpurl"))){
		            	platformadbean.setJumpurl(obj.getString("jumpurl").toString());
		            }
		            // showonce falls back to "2" when it is absent or empty, so every ad has a
		            // showonce value.
		            if(obj.has("showonce") && !"".equals(obj.getString("showonce"))){
		            	platformadbean.setShowonce(obj.getString("showonce").toString());
		            } else{
		            	platformadbean.setShowonce("2");
		            }
		            // hour is parsed as an int. "6" gives 6, while a missing, empty or non-integer
		            // value such as "6.5" or " 6" gives 0, and the parse error is only printed.
		            if(obj.has("hour") && !"".equals(obj.getString("hour"))){
		            	int hour = 0;
		            	try {
		            		hour = Integer.valueOf(obj.getString("hour").toString());
		            	} catch (NumberFormatException  e) {
							e.printStackTrace();
						}
		            	platformadbean.setHour(hour);
		            } else{
		            	platformadbean.setHour(0);
		            }
		          
		            platformadbeans.add(platformadbean);
		        }
		    }
		}
		return platformadbeans;
	}
	
	/**
	 * Turns the comment_list array into Comment beans. Unlike analyGoodsList, each of the five
	 * fields read here is always set, to the server text or to "" when the key is missing or its
	 * text is empty.
	 */
	public static List<Comment> analyCommentList(String result)throws JSONException {
		List<Comment>  comments = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("comment_list");
			comments = new ArrayList<Comment>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	Comment comment = new Comment();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	comment.setId(obj.getString("id").toString());
		            else
		            	comment.setId("");
		            	
		            if(obj.has("content") && !"".equals(obj.getString("content")))
		            	comment.setContent(obj.getString("content").toString());
		            else
		            	comment.setContent("");
		            	
		            // The JSON keys name and time go to setMember_name and setCreate_time, so the
		            // JSON key names differ from the bean's setter names.
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	comment.setMember_name(obj.getString("name").toString());
		            else
		            	comment.setMember_name("");
		            	
		            if(obj.has("time") && !"".equals(obj.getString("time")))
		            	comment.setCreate_time(obj.getString("time").toString());
		            else
		            	comment.setCreate_time("");
		            
		            if(obj.has("icon") && !"".equals(obj.getString("icon")))
		            	comment.setIcon(obj.getString("icon").toString());
		            else
		            	comment.setIcon("");
		            
		           comments.add(comment);
		        }
		    }
		}
		return comments;
	}
	
	/**
	 * Reads dynamic_list into InformationBean objects and sets id, content, title, time, isnew and
	 * path on each one, using "" for any that are missing or empty.
	 */
	public static List<InformationBean> analyInformationList(String result)throws JSONException {
		List<InformationBean>  informationBeans = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("dynamic_list");
			informationBeans = new ArrayList<InformationBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	InformationBean informationBean = new InformationBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	informationBean.setId(obj.getString("id").toString());
		            else
		            	informationBean.setId("");
		            	
		            if(obj.has("content") && !"".equals(obj.getString("content")))
		            	informationBean.setContent(obj.getString("content").toString());
		            else
		            	informationBean.setContent("");
		            	
		            if(obj.has("title") && !"".equals(obj.getString("title")))
		            	informationBean.setTitle(obj.getString("title").toString());
		            else
		            	informationBean.setTitle("");
		            	
		            if(obj.has("time") && !"".equals(obj.getString("time")))
		            	informationBean.setTime(obj.getString("time").toString());
		            else
		            	informationBean.setTime("");
		            
		            // The key new feeds setIsnew, and its text is stored unchanged rather than
		            // turned into a boolean.
		            if(obj.has("new") && !"".equals(obj.getString("new")))
		            	informationBean.setIsnew(obj.getString("new").toString());
		            else
		            	informationBean.setIsnew("");
		            
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	informationBean.setPath(obj.getString("path").toString());
		            else
		            	informationBean.setPath("");
		            
		           informationBeans.add(informationBean);
		        }
		    }
		}
		return informationBeans;
	}
	
	/**
	 * Uses the same field mapping as analyInformationList but on the dynamic_list_static array.
	 * The two methods differ only in that top-level key, so a change to the mapping has to be made
	 * in both.
	 */
	public static List<InformationBean> analystaticInformationList(String result)throws JSONException {
		List<InformationBean>  informationBeans = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("dynamic_list_static");
			informationBeans = new ArrayList<InformationBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	InformationBean informationBean = new InformationBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	informationBean.setId(obj.getString("id").toString());
		            else
		            	informationBean.setId("");
		            	
		            if(obj.has("content") && !"".equals(obj.getString("content")))
		            	informationBean.setContent(obj.getString("content").toString());
		            else
		            	informationBean.setContent("");
		            	
		            if(obj.has("title") && !"".equals(obj.getString("title")))
		            	informationBean.setTitle(obj.getString("title").toString());
		            else
		            	informationBean.setTitle("");
		            	
		            if(obj.has("time") && !"".equals(obj.getString("time")))
		            	informationBean.setTime(obj.getString("time").toString());
		            else
		            	informationBean.setTime("");
		            
		            if(obj.has("new") && !"".equals(obj.getString("new")))
		            	informationBean.setIsnew(obj.getString("new").toString());
		            else
		            	informationBean.setIsnew("");
		            
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	informationBean.setPath(obj.getString("path").toString());
		            else
		            	informationBean.setPath("");
		            
		           informationBeans.add(informationBean);
		        }
		    }
		}
		return informationBeans;
	}
	
	/**
	 * Parses one InformationBean from the dynamic_info array. The bean is created before the loop
	 * and every object writes into it, so with several objects the last one decides each field. An
	 * empty array returns a bean that no setter touched, and null or empty input returns null.
	 */
	public static InformationBean analyInformation(String result)throws JSONException {
		InformationBean informationBean = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("dynamic_info");
			informationBean = new InformationBean();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	informationBean.setId(obj.getString("id").toString());
		            else
		            	informationBean.setId("");
		            	
		            if(obj.has("content") && !"".equals(obj.getString("content")))
		            	informationBean.setContent(obj.getString("content").toString());
		            else
		            	informationBean.setContent("");
		            
		            // collect defaults to "2" when missing or empty, while the other fields here
		            // default to "".
		            if(obj.has("collect") && !"".equals(obj.getString("collect")))
		            	informationBean.setCollect(obj.getString("collect").toString());
		            else
		            	informationBean.setCollect("2");
		            
		            if(obj.has("title") && !"".equals(obj.getString("title")))
		            	informationBean.setTitle(obj.getString("title").toString());
		            else
		            	informationBean.setTitle("");
		            	
		            if(obj.has("time") && !"".equals(obj.getString("time")))
		            	informationBean.setTime(obj.getString("time").toString());
		            else
		            	informationBean.setTime("");
		            
		            if(obj.has("new") && !"".equals(obj.getString("new")))
		            	informationBean.setIsnew(obj.getString("new").toString());
		            else
		            	informationBean.setIsnew("");
		            
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	informationBean.setPath(obj.getString("path").toString());
		            else
		            	informationBean.setPath("");
		           
		        }
		    }
		}
		return informationBean;
	}
	
	/**
	 * Maps each enterprise_list object to a MerchantListBean with nine fields, each set to "" when
	 * its key is missing or empty; path is stored as the icon.
	 */
	public static List<MerchantListBean> analyMerchantList(String result) throws JSONException{
		List<MerchantListBean>  merchantListBeans = null;
		if(result != null && !"".equals(result)){
			JSONArray arrays = new JSONObject(result).getJSONArray("enterprise_list");
			merchantListBeans = new ArrayList<MerchantListBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	MerchantListBean merchantListBean = new MerchantListBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	merchantListBean.setId(obj.getString("id").toString());
		            else
		            	merchantListBean.setId("");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	merchantListBean.setIcon(obj.getString("path").toString());
		            else
		            	merchantListBean.setIcon("");
		            if(obj.has("platform_id") && !"".equals(obj.getString("platform_id")))
		            	merchantListBean.setPlatform_id(obj.getString("platform_id").toString());
		            else
		            	merchantListBean.setPlatform_id("");
		            if(obj.has("address") && !"".equals(obj.getString("address")))
		            	merchantListBean.setAddress(obj.getString("address").toString());
		            else
		            	merchantListBean.setAddress("");
		            if(obj.has("admin") && !"".equals(obj.getString("admin")))
		            	merchantListBean.setAdmin(obj.getString("admin").toString());
		            else
		            	merchantListBean.setAdmin("");
		            if(obj.has("business_id") && !"".equals(obj.getString("business_id")))
		            	merchantListBean.setBusiness_id(obj.getString("business_id").toString());
		            else
		            	merchantListBean.setBusiness_id("");
		            if(obj.has("company") && !"".equals(obj.getString("company")))
		            	merchantListBean.setCompany(obj.getString("company").toString());
		            else
		            	merchantListBean.setCompany("");
		            if(obj.has("tel") && !"".equals(obj.getString("tel")))
		            	merchantListBean.setTel(obj.getString("tel").toString());
		            else
		            	merchantListBean.setTel("");
		            if(obj.has("intro") && !"".equals(obj.getString("intro")))
		            	merchantListBean.setIntro(obj.getString("intro").toString());
		            else
		            	merchantListBean.setIntro("");
		            merchantListBeans.add(merchantListBean);
		           
		        }
		    }
		}
		return merchantListBeans;
	}
	
	/**
	 * Maps collect_list objects to CollectListBean. The bean id comes from the type_id key, not
	 * from an id key, and all eight fields fall back to "".
	 */
	public static List<CollectListBean> analyCollectList(String result) throws JSONException{
		List<CollectListBean>  collectListBeans = null;
		if(result != null && !"".equals(result)){
			JSONArray arrays = new JSONObject(result).getJSONArray("collect_list");
			collectListBeans = new ArrayList<CollectListBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	CollectListBean collectListBean = new CollectListBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("type_id") && !"".equals(obj.getString("type_id")))
		            	collectListBean.setId(obj.getString("type_id").toString());
		            else
		            	collectListBean.setId("");
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	collectListBean.setName(obj.getString("name").toString());
		            else
		            	collectListBean.setName("");
		            if(obj.has("addr_price") && !"".equals(obj.getString("addr_price")))
		            	collectListBean.setAddr_price(obj.getString("addr_price"));
		            else
		            	collectListBean.setAddr_price("");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	collectListBean.setPath(obj.getString("path"));
		            else
		            	collectListBean.setPath("");
		            if(obj.has("tel_intro") && !"".equals(obj.getString("tel_intro")))
		            	collectListBean.setTel_intro(obj.getString("tel_intro"));
		            else
		            	collectListBean.setTel_intro("");
		            if(obj.has("type") && !"".equals(obj.getString("type")))
		            	collectListBean.setType(obj.getString("type"));
		            else
		            	collectListBean.setType("");
		            if(obj.has("discount") && !"".equals(obj.getString("discount")))
		            	collectListBean.setDiscount(obj.getString("discount"));
		            else
		            	collectListBean.setDiscount("");
		            if(obj.has("originalPrice") && !"".equals(obj.getString("originalPrice")))
		            	collectListBean.setOriginalPrice(obj.getString("originalPrice"));
		            else
		            	collectListBean.setOriginalPrice("");
		            collectListBeans.add(collectListBean);
		           
		        }
		    }
		}
		return collectListBeans;
	}
	
	
	/**
	 * Parses an array of orders stored under the key the caller passes, each with an optional
	 * nested orderInfo array of line items that are also held as Order beans. The key lets one
	 * parser serve responses whose order arrays have different names. A key that is absent or not
	 * an array makes getJSONArray throw JSONException.
	 */
	public static ArrayList<Order> analygetOrderList(String result,String key)throws JSONException {
		ArrayList<Order>  beans = null;
		if(result != null && !"".equals(result)){

			JSONObject arg = new JSONObject(result);
			JSONArray arrays = arg.getJSONArray(key);
			beans = new ArrayList<Order>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            Order bean = new Order();
		            // Order fields test only has() and not emptiness, so an empty string from the
		            // server is stored as it is. A missing key becomes "", except pay and used
		            // below, which default to "2".
		            if(obj.has("id"))
		            	bean.setId(obj.getString("id").toString());
		            else
		            	bean.setId("");
		            if(obj.has("time"))
		            	bean.setTime(obj.getString("time").toString());
		            else
		            	bean.setTime("");
		            if(obj.has("remark"))
		            	bean.setRemark(obj.getString("remark").toString());
		            else
		            	bean.setRemark("");
		            if(obj.has("orderId"))
		            	bean.setOrderId(obj.getString("orderId").toString());
		            else
		            	bean.setOrderId("");
		            if(obj.has("totalPrice"))
		            	bean.setTotalPrice(obj.getString("totalPrice").toString());
		            else
		            	bean.setTotalPrice("");
		            if(obj.has("e_uid"))
		            	bean.setE_uid(obj.getString("e_uid").toString());
		            else
		            	bean.setE_uid("");
		            if(obj.has("tel"))
		            	bean.setTel(obj.getString("tel").toString());
		            else
		            	bean.setTel("");
		            if(obj.has("remark"))
		            	bean.setRemark(obj.getString("remark").toString());
		            else
		            	bean.setRemark("");
		            if(obj.has("name"))
		            	bean.setName(obj.getString("name").toString());
		            else
		            	bean.setName("");
		            // The JSON key postage is stored through setFreight.
		            if(obj.has("postage"))
		            	bean.setFreight(obj.getString("postage").toString());
		            else
		            	bean.setFreight("");
		            if(obj.has("address"))
		            	bean.setAddress(obj.getString("address").toString());
		            else
		            	bean.setAddress("");
		            if(obj.has("pay"))
		            	bean.setPay(obj.getString("pay").toString());
		            else
		            	bean.setPay("2");
		            
		            if(obj.has("used"))
		            	bean.setUsed(obj.getString("used").toString());
		            else
		            	bean.setUsed("2");
		            
		            if(obj.has("orderNum"))
		            	bean.setOrderNum(obj.getString("orderNum").toString());
		            else
		            	bean.setOrderNum("");
		            // nature starts as "1" and becomes "2" only when claim is exactly "1". A
		            // missing claim, or one of "", "null", "0" or "2", keeps "1".
		            bean.setNature("1");
		           if(obj.has("claim")){
		        	   if(obj.getString("claim") != null && !obj.getString("claim").toString().equals("") && !obj.getString("claim").toString().equals("null")
		        			   && obj.getString("claim").toString().equals("1")){
		        		   bean.setNature("2");
		        	   }
		           }
		            
		            // orderInfo is parsed inside its own try block. Any failure while reading the
		            // line items is printed and swallowed, setOrderList is then not called, and
		            // the order is still added to the result below.
		            if(obj.has("orderInfo")){
		            	try {
		            	JSONArray infoarr = obj.getJSONArray("orderInfo");
		            	List<Order> orders = new ArrayList<Order>();
		    			for(int j = 0;j < infoarr.length();j++)
		    		    {
		    				Object infov =  infoarr.get(j);
		    		        if(infov instanceof JSONObject)
		    		        {
		    		            JSONObject obj2=(JSONObject)infov;
		    		            Order bean2 = new Order();
		    		            // Line items default comment to "2" and their other fields to "".
		    		            // number is stored as the count, path as the icon, and the item's
		    		            // e_uid through setE_guid.
		    		            if(obj2.has("gid"))
		    		            	bean2.setGid(obj2.getString("gid").toString());
		    		            else
		    		            	bean2.setGid("");
		    		            if(obj2.has("uid"))
		    		            	bean2.setUid(obj2.getString("uid").toString());
		    		            else
		    		            	bean2.setUid("");
		    		            if(obj2.has("comment"))
		    		            	bean2.setComment(obj2.getString("comment").toString());
		    		            else
		    		            	bean2.setComment("2");
		    		            if(obj2.has("e_uid"))
		    		            	bean2.setE_guid(obj2.getString("e_uid").toString());
		    		            else
		    		            	bean2.setE_guid("");
		    		            if(obj2.has("goodsName"))
		    		            	bean2.setGoodsName(obj2.getString("goodsName").toString());
		    		            else
		    		            	bean2.setGoodsName("");
		    		            if(obj2.has("number"))
		    		            	bean2.setCount(obj2.getString("number").toString());
		    		            else
		    		            	bean2.setCount("");
		    		            if(obj2.has("time"))
		    		            	bean2.setTime(obj2.getString("time").toString());
		    		            else
		    		            	bean2.setTime("");
		    		            if(obj2.has("state"))
		    		            	bean2.setState(obj2.getString("state").toString());
		    		            else
		    		            	bean2.setState("");
		    		            if(obj2.has("infoId"))
		    		            	bean2.setInfoId(obj2.getString("infoId").toString());
		    		            else
		    		            	bean2.setInfoId("");
		    		            if(obj2.has("path"))
		    		            	bean2.setIcon(obj2.getString("path").toString());
		    		            else
		    		            	bean2.setIcon("");
		    		            if(obj2.has("price"))
		    		            	bean2.setPrice(obj2.getString("price").toString());
		    		            else
		    		            	bean2.setPrice("");
		    		            if(obj2.has("className"))
		    		            	bean2.setClassName(obj2.getString("className").toString());
		    		            else
		    		            	bean2.setClassName("");
		    		            orders.add(bean2);
		    		           
		    		        }
		    			}
		    			bean.setOrderList(orders);
		    			} catch(Exception e){
		    				e.printStackTrace();
		    			}
		            }
		            // The order is added whether or not its line items were parsed.
		            beans.add(bean);
		        }
		    }
		}
		return beans;
	}

	
	/**
	 * Parses the fixed getCartList array into Order beans, one per cart group, each with a nested
	 * cartInfo list of items. It follows analygetOrderList, but pay defaults to "" here instead of
	 * "2", and nature is set on each item rather than on the group.
	 */
	public static ArrayList<Order> analygetCartList(String result)throws JSONException {
		ArrayList<Order>  beans = null;
		if(result != null && !"".equals(result)){

			JSONObject arg = new JSONObject(result);
			JSONArray arrays = arg.getJSONArray("getCartList");
			beans = new ArrayList<Order>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            Order bean = new Order();
		            if(obj.has("totalPrice"))
		            	bean.setTotalPrice(obj.getString("totalPrice").toString());
		            else
		            	bean.setTotalPrice("");
		            if(obj.has("name"))
		            	bean.setName(obj.getString("name").toString());
		            else
		            	bean.setName("");
		            if(obj.has("e_uid"))
		            	bean.setE_uid(obj.getString("e_uid").toString());
		            else
		            	bean.setE_uid("");
		            if(obj.has("postage"))
		            	bean.setFreight(obj.getString("postage").toString());
		            else
		            	bean.setFreight("");
		            if(obj.has("pay"))
		            	bean.setPay(obj.getString("pay").toString());
		            else
		            	bean.setPay("");
		            if(obj.has("orderNum"))
		            	bean.setOrderNum(obj.getString("orderNum").toString());
		            else
		            	bean.setOrderNum("");
		            // As with orderInfo, a failure inside cartInfo is printed and leaves this
		            // group without an order list, and the group is still kept.
		            if(obj.has("cartInfo")){
		            	try {
		            	JSONArray infoarr = obj.getJSONArray("cartInfo");
		            	List<Order> orders = new ArrayList<Order>();
		    			for(int j = 0;j < infoarr.length();j++)
		    		    {
		    				Object infov =  infoarr.get(j);
		    		        if(infov instanceof JSONObject)
		    		        {
		    		            JSONObject obj2=(JSONObject)infov;
		    		            Order bean2 = new Order();
		    		            
		    		            if(obj2.has("id"))
		    		            	bean2.setId(obj2.getString("id").toString());
		    		            else
		    		            	bean2.setId("");
		    		            
		    		            if(obj2.has("e_uid"))
		    		            	bean2.setE_uid(obj2.getString("e_uid").toString());
		    		            else
		    		            	bean2.setE_uid("");
		    		            
		    		            if(obj2.has("gid"))
		    		            	bean2.setGid(obj2.getString("gid").toString());
		    		            else
		    		            	bean2.setGid("");
		    		            if(obj2.has("uid"))
		    		            	bean2.setUid(obj2.getString("uid").toString());
		    		            else
		    		            	bean2.setUid("");
		    		            if(obj2.has("goodsName"))
		    		            	bean2.setGoodsName(obj2.getString("goodsName").toString());
		    		            else
		    		            	bean2.setGoodsName("");
		    		            if(obj2.has("number"))
		    		            	bean2.setCount(obj2.getString("number").toString());
		    		            else
		    		            	bean2.setCount("");
		    		            if(obj2.has("time"))
		    		            	bean2.setTime(obj2.getString("time").toString());
		    		            else
		    		            	bean2.setTime("");
		    		            bean2.setNature("1");
		    		            // "nature" is a comma-separated list; an entry "2" marks nature 2
		    		            if(obj2.has("nature")){
		    		            	// Empty text and the literal text "null" count as a missing
		    		            	// key and leave nature at "1".
		    		            	if(obj2.getString("nature") != null && !obj2.getString("nature").toString().equals("")
		    		            			 && !obj2.getString("nature").toString().equals("null")){
		    		            		// Wrapping the text in commas lets indexOf match whole
		    		            		// entries only. "1,2" becomes ",1,2," and matches, while
		    		            		// "12" becomes ",12," and does not, so that item stays
		    		            		// "1".
		    		            		String nature = "," + obj2.getString("nature").toString() + ",";
						        		   if(nature.indexOf(",2,") > -1){
						        			   bean2.setNature("2");
						        		   }
						        	}
		    		            }
		    		           if(obj2.has("state"))
		    		            	bean2.setState(obj2.getString("state").toString());
		    		            else
		    		            	bean2.setState("");
		    		            if(obj2.has("path"))
		    		            	bean2.setIcon(obj2.getString("path").toString());
		    		            else
		    		            	bean2.setIcon("");
		    		            if(obj2.has("price"))
		    		            	bean2.setPrice(obj2.getString("price").toString());
		    		            else
		    		            	bean2.setPrice("");
		    		            if(obj2.has("className"))
		    		            	bean2.setClassName(obj2.getString("className").toString());
		    		            else
		    		            	bean2.setClassName("");
		    		            orders.add(bean2);
		    		           
		    		        }
		    			}
		    			bean.setOrderList(orders);
		    			} catch(Exception e){
		    				e.printStackTrace();
		    			}
		            }
		            beans.add(bean);
		        }
		    }
		}
		return beans;
	}
	
	/**
	 * Reads image records from the get_fiel array. The name key is stored through setType_id, and
	 * all three fields fall back to "".
	 */
	public static List<ImgBean> analyImgBean(String result)throws JSONException {
		List<ImgBean>  imgBeans = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("get_fiel");
			imgBeans = new ArrayList<ImgBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	ImgBean bean = new ImgBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	bean.setId(obj.getString("id").toString());
		            else
		            	bean.setId("");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	bean.setPath(obj.getString("path"));
		            else
		            	bean.setPath("");
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	bean.setType_id(obj.getString("name"));
		            else
		            	bean.setType_id("");
		           imgBeans.add(bean);
		        }
		    }
		}
		return imgBeans;
	}
	
	/**
	 * Maps each advertisement object to an AdvertisementBean whose id comes from type_id; path,
	 * type and title default to "".
	 */
	public static List<AdvertisementBean> analyAdvertisement(String result)throws JSONException {
		List<AdvertisementBean>  advertisementBeans = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("advertisement");
			advertisementBeans = new ArrayList<AdvertisementBean>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	AdvertisementBean bean = new AdvertisementBean();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("type_id") && !"".equals(obj.getString("type_id")))
		            	bean.setId(obj.getString("type_id").toString());
		            else
		            	bean.setId("");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	bean.setPath(obj.getString("path"));
		            else
		            	bean.setPath("");
		            if(obj.has("type") && !"".equals(obj.getString("type")))
		            	bean.setType(obj.getString("type"));
		            else
		            	bean.setType("");
		            if(obj.has("title") && !"".equals(obj.getString("title")))
		            	bean.setTitle(obj.getString("title"));
		            else
		            	bean.setTitle("");
		           advertisementBeans.add(bean);
		        }
		    }
		}
		return advertisementBeans;
	}
	
	/**
	 * Builds City objects from getCityList. id and name are set only when present and non-empty,
	 * so a city without them keeps its constructor values but is still added.
	 */
	public static List<City> analygetCityList(String result) throws JSONException{
		List<City>  citys = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("getCityList");
			citys = new ArrayList<City>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            City city = new City();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	city.setId(obj.getString("id").toString());
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	city.setName(obj.getString("name"));
		            citys.add(city);
		        }
		    }
		}
		return citys;
	}
	
	/**
	 * Parses class entries under the key the caller passes, including per-city counts from a
	 * nested cityidlist array. count defaults to "0", while id, name and path stay unset when
	 * missing.
	 */
	public static List<ClassBeans> analygetInforClassList(String result,String key) throws JSONException{
		List<ClassBeans>  classBeanss = null;
		if(result != null && !"".equals(result)){
			JSONObject arg = new JSONObject(result);
			JSONArray arrays = arg.getJSONArray(key);
			classBeanss = new ArrayList<ClassBeans>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	ClassBeans classBeans  = new ClassBeans();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	classBeans.setId(obj.getString("id").toString());
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	classBeans.setName(obj.getString("name"));
		            if(obj.has("count") && !"".equals(obj.getString("count")))
		            	classBeans.setCount(obj.getString("count"));
		            else
		            	classBeans.setCount("0");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	classBeans.setIcon(obj.getString("path"));
		            // cityidlist is parsed only when it is present and its text is neither empty
		            // nor the literal "null". After that check getJSONArray must succeed, so a
		            // value that is not an array throws JSONException out of the whole method.
		            if(obj.has("cityidlist") && !"".equals(obj.getString("cityidlist"))
		            		&& !"null".equals(obj.getString("cityidlist"))){
		            	JSONArray array = obj.getJSONArray("cityidlist");
		            	ArrayList<CityArea> list = new ArrayList<CityArea>();
		            	for(int j = 0;j<array.length();j++){
		            		// Each element is cast to JSONObject, so an element that is not an
		            		// object throws ClassCastException, which is not a JSONException.
		            		JSONObject object = (JSONObject) array.get(j);
		            		CityArea area = null;
		            		// An area is kept only when id exists, is not equal to "" and count
		            		// exists. For example, {id:"5",count:"3"} becomes an area, while
		            		// {id:"5"} is skipped. The raw value is compared here, so a numeric id
		            		// also passes.
		            		if(object.has("id") && (!object.get("id").equals("")) && object.has("count")){
		            			area = new CityArea();
		            			area.setCityid(object.getString("id").toString());
		            			area.setCount(object.getString("count").toString());
		            		}
		            		if(area != null)
		            			list.add(area);
		            	}
		            	// setCitylist is called only for a non-empty list, so a class with no
		            	// valid areas keeps its constructor value instead of getting an empty
		            	// list.
		            	if(list.size() > 0)
		            		classBeans.setCitylist(list);
		            }
		           classBeanss.add(classBeans);
		        }
		    }
		}
		return classBeanss;
	}
	
	/**
	 * Parses class entries like analygetInforClassList but without cityidlist, and it filters what
	 * it returns.
	 */
	public static List<ClassBeans> analygetHomeClassList(String result,String key) throws JSONException{
		List<ClassBeans>  classBeanss = null;
		if(result != null && !"".equals(result)){
			JSONObject arg = new JSONObject(result);
			JSONArray arrays = arg.getJSONArray(key);
			classBeanss = new ArrayList<ClassBeans>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	ClassBeans classBeans  = new ClassBeans();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	classBeans.setId(obj.getString("id").toString());
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	classBeans.setName(obj.getString("name"));
		            if(obj.has("count") && !"".equals(obj.getString("count")))
		            	classBeans.setCount(obj.getString("count"));
		            else
		            	classBeans.setCount("0");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	classBeans.setIcon(obj.getString("path"));
		            // A class is added only when getName returns non-null and the name is not
		            // exactly 全部. The bean is built first and then dropped if it fails this test.
		            if(classBeans.getName() != null && !classBeans.getName().equals("全部"))
		            	classBeanss.add(classBeans);
		        }
		    }
		}
		return classBeanss;
	}
	
	/**
	 * Reads getAddressList into Address beans. Its fields test only has(), so empty strings are
	 * kept and a missing key becomes "". def is stored as plain text.
	 */
	public static ArrayList<Address> analyAddress(String result)throws JSONException {
		ArrayList <Address> beans  = null;
		if(result != null && !"".equals(result)){

			JSONArray arrays = new JSONObject(result).getJSONArray("getAddressList");
			beans = new ArrayList<Address>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            Address bean = new Address();
		            if(obj.has("id"))
		            	bean.setId(obj.getString("id").toString());
		            else
		            	bean.setId("");
		            if(obj.has("contact"))
		            	bean.setContact(obj.getString("contact").toString());
		            else
		            	bean.setContact("");
		            if(obj.has("area"))
		            	bean.setArea(obj.getString("area").toString());
		            else
		            	bean.setArea("");
		            if(obj.has("address"))
		            	bean.setAddress(obj.getString("address").toString());
		            else
		            	bean.setAddress("");
		            if(obj.has("tel"))
		            	bean.setTel(obj.getString("tel").toString());
		            else
		            	bean.setTel("");
		            if(obj.has("def"))
		            	bean.setDef(obj.getString("def").toString());
		            else
		            	bean.setDef("");
		            beans.add(bean);
		        }
		    }
		}
		return beans;
	}
	
	/**
	 * Turns the search array into SearchList beans with id, type and name, each falling back to
	 * "".
	 */
	public static List<SearchList> analySearchList(String result) throws JSONException{
		List<SearchList>  searchLists = null;
		if(result != null && !"".equals(result)){
			JSONArray arrays = new JSONObject(result).getJSONArray("search");
			searchLists = new ArrayList<SearchList>();
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		        	SearchList bean = new SearchList();
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	bean.setId(obj.getString("id").toString());
		            else
		            	bean.setId("");
		            if(obj.has("type") && !"".equals(obj.getString("type")))
		            	bean.setType(obj.getString("type"));
		            else
		            	bean.setType("");
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	bean.setName(obj.getString("name"));
		            else
		            	bean.setName("");
		            
		           searchLists.add(bean);
		           
		        }
		    }
		}
		return searchLists;
	}
	
	/**
	 * Parses one product detail from goods_info into a single GoodsInfoBean, including its
	 * comments. All objects write into the same bean. Fields set only when present (id, name,
	 * details, company, address, period, e_uid, path) keep an earlier object's value when a later
	 * object lacks them.
	 */
	public static GoodsInfoBean analyGoodsInfo(String result)throws JSONException {
		GoodsInfoBean goodsInfoBean = null;
		if(result != null && !"".equals(result)){
			goodsInfoBean = new GoodsInfoBean();
			JSONArray arrays = new JSONObject(result).getJSONArray("goods_info");
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("id") && !"".equals(obj.getString("id")))
		            	goodsInfoBean.setId(obj.getString("id"));
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	goodsInfoBean.setName(obj.getString("name"));
		            if(obj.has("details") && !"".equals(obj.getString("details")))
		            	goodsInfoBean.setDetails(obj.getString("details"));
		            if(obj.has("company") && !"".equals(obj.getString("company")))
		            	goodsInfoBean.setCompany(obj.getString("company"));
		            if(obj.has("address") && !"".equals(obj.getString("address")))
		            	goodsInfoBean.setAddress(obj.getString("address"));
		            if(obj.has("period") && !"".equals(obj.getString("period")))
		            	goodsInfoBean.setPeriod(obj.getString("period").toString());
		            if(obj.has("attribute") && !"".equals(obj.getString("attribute")))
		            	goodsInfoBean.setAttribute(obj.getString("attribute"));
		            else
		            	goodsInfoBean.setAttribute("");
		            if(obj.has("tel") && !"".equals(obj.getString("tel")))
		            	goodsInfoBean.setTel(obj.getString("tel"));
		            else
		            	goodsInfoBean.setTel("");
		            // collect defaults to "2", as in analyInformation and analyMerchantInfo.
		            if(obj.has("collect") && !"".equals(obj.getString("collect")))
		            	goodsInfoBean.setCollect(obj.getString("collect"));
		            else
		            	goodsInfoBean.setCollect("2");
		            if(obj.has("price") && !"".equals(obj.getString("price")))
		            	goodsInfoBean.setPrice(obj.getString("price"));
		            else
		            	goodsInfoBean.setPrice("");
		            if(obj.has("e_uid") && !"".equals(obj.getString("e_uid")))
		            	goodsInfoBean.setE_uid(obj.getString("e_uid"));
		            if(obj.has("discount") && !"".equals(obj.getString("discount")))
		            	goodsInfoBean.setDiscount(obj.getString("discount"));
		            else
		            	goodsInfoBean.setDiscount("");
		            if(obj.has("originalPrice") && !"".equals(obj.getString("originalPrice")))
		            	goodsInfoBean.setOriginalPrice(obj.getString("originalPrice"));
		            else
		            	goodsInfoBean.setOriginalPrice("");
		            // nature is reset to "1" for every object before the check below, so only the
		            // last object's nature list decides the result.
		            goodsInfoBean.setNature("1");
		            // "nature" is a comma-separated list; an entry "2" marks nature 2
		            if(obj.has("nature")){
		            	if(obj.getString("nature") != null && !obj.getString("nature").toString().equals("")
		            			 && !obj.getString("nature").toString().equals("null")){
				        		   // For example, "3,2" becomes ",3,2," and matches ",2,", while
				        		   // "21" becomes ",21," and does not.
				        		   String nature = "," + obj.getString("nature").toString() + ",";
				        		   if(nature.indexOf(",2,") > -1){
				        			   goodsInfoBean.setNature("2");
				        		   }
				        	   }
		            }
		            if(obj.has("postage") && !"".equals(obj.getString("postage")))
		            	goodsInfoBean.setPostage(obj.getString("postage"));
		            else
		            	goodsInfoBean.setPostage("");
		            if(obj.has("path") && !"".equals(obj.getString("path")))
		            	goodsInfoBean.setIcon(obj.getString("path"));
		            // Comments are parsed in their own try block. A failure is printed and leaves
		            // the comment list unset, and the rest of the bean is still returned. Inside,
		            // fields test only has(), so empty strings pass through, which
		            // analyCommentList does not allow.
		            if(obj.has("commentList")){
		            	try {
		            	JSONArray commentarr = obj.getJSONArray("commentList");
		            	List<Comment> comments = new ArrayList<Comment>();
		    			for(int j = 0;j < commentarr.length();j++)
		    		    {
		    				Object commentv =  commentarr.get(j);
		    		        if(commentv instanceof JSONObject)
		    		        {
		    		            JSONObject obj2=(JSONObject)commentv;
		    		            Comment bean2 = new Comment();
		    		            
		    		            if(obj2.has("id"))
		    		            	bean2.setId(obj2.getString("id").toString());
		    		            else
		    		            	bean2.setId("");
		    		            if(obj2.has("content"))
		    		            	bean2.setContent(obj2.getString("content").toString());
		    		            else
		    		            	bean2.setContent("");
		    		            if(obj2.has("name"))
		    		            	bean2.setMember_name(obj2.getString("name").toString());
		    		            else
		    		            	bean2.setMember_name("");
		    		            if(obj2.has("time"))
		    		            	bean2.setCreate_time(obj2.getString("time").toString());
		    		            else
		    		            	bean2.setCreate_time("");
		    		            if(obj2.has("icon"))
		    		            	bean2.setIcon(obj2.getString("icon").toString());
		    		            else
		    		            	bean2.setIcon("");
		    		            comments.add(bean2);
		    		           
		    		        }
		    			}
		    			goodsInfoBean.setCommentList(comments);
		    			} catch(Exception e){
		    				e.printStackTrace();
		    			}
		            }
		           
		        }
		    }
		}
		// Returns null only when result was null or empty; otherwise it returns a bean, even when
		// goods_info held no objects.
		return goodsInfoBean;
	}
	
	/**
	 * Reads the submitOrder result into one Order with state, orderNum, totalPrice and name, each
	 * "" when missing or empty. With several objects the last one's values remain, and an empty
	 * array gives an Order with none of these set.
	 */
	public static Order  analySubmitOrder(String result)throws JSONException {
		Order  order = null;
		if(result != null && !"".equals(result)){
			order = new Order();
			// The Order is created before the array is read, so if getJSONArray throws, the partly
			// built object is discarded along with the exception.
			JSONArray arrays = new JSONObject(result).getJSONArray("submitOrder");
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            if(obj.has("state") && !"".equals(obj.getString("state")))
		            	order.setState(obj.getString("state"));
		            else
		            	order.setState("");
		            if(obj.has("orderNum") && !"".equals(obj.getString("orderNum")))
		            	order.setOrderNum(obj.getString("orderNum"));
		            else
		            	order.setOrderNum("");
		            if(obj.has("totalPrice") && !"".equals(obj.getString("totalPrice")))
		            	order.setTotalPrice(obj.getString("totalPrice"));
		            else
		            	order.setTotalPrice("");
		            if(obj.has("name") && !"".equals(obj.getString("name")))
		            	order.setName(obj.getString("name"));
		            else
		            	order.setName("");
		        }
		    }
		}
		return order;
	}
	
	/**
	 * Builds a LoginInfo from the login array. Each of the six fields is read with getString and
	 * no has() check, so a missing key throws JSONException and the caller gets no LoginInfo.
	 */
	public static LoginInfo  analyLoginInfo(String result)throws JSONException {
		LoginInfo loginInfo = null;
		if(result != null && !"".equals(result)){
			loginInfo = new LoginInfo();
			JSONArray arrays = new JSONObject(result).getJSONArray("login");
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            // All six fields are written for each object, so a later object replaces an
		            // earlier one entirely.
		            loginInfo.setId(obj.getString("id"));
		            loginInfo.setName(obj.getString("name"));
		            loginInfo.setCallback(obj.getString("callback"));
		            loginInfo.setTel(obj.getString("tel"));
		            loginInfo.setPlatform_id(obj.getString("platform_id"));
		            loginInfo.setBusiness_id(obj.getString("business_id"));
		        }
		    }
		}
		return loginInfo;
	}
	
	/**
	 * Returns the callback text of the last object in the callback array, where the array key and
	 * the field key are both callback. The result is null for null or empty input or when the
	 * array holds no object.
	 */
	public static String  analyCheck(String result)throws JSONException {
		String callback = null;
		if(result != null && !"".equals(result)){
			JSONArray arrays = new JSONObject(result).getJSONArray("callback");
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            // Each object overwrites callback, and an object without a callback key throws
		            // JSONException instead of being skipped.
		            callback = obj.getString("callback").toString();
		        }
		    }
		}
		return callback;
	}
	
	/**
	 * Fills one MerchantInfoBean from subbranch_info. Every field except collect is read without a
	 * has() check, so any missing key throws JSONException, while collect alone defaults to "2".
	 * path is stored as the icon.
	 */
	public static MerchantInfoBean  analyMerchantInfo(String result)throws JSONException {
		MerchantInfoBean merchantInfoBean = null;
		if(result != null && !"".equals(result)){
			merchantInfoBean = new MerchantInfoBean();
			JSONArray arrays = new JSONObject(result).getJSONArray("subbranch_info");
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            merchantInfoBean.setId(obj.getString("id"));
		            merchantInfoBean.setCompany(obj.getString("company"));
		            merchantInfoBean.setBusiness_id(obj.getString("business_id"));
		            merchantInfoBean.setCoordinates(obj.getString("coordinates"));
		            merchantInfoBean.setAddress(obj.getString("address"));
		            merchantInfoBean.setIcon(obj.getString("path"));
		            merchantInfoBean.setPlatform_id(obj.getString("platform_id"));
		            merchantInfoBean.setTel(obj.getString("tel"));
		            merchantInfoBean.setIntro(obj.getString("intro"));
		            merchantInfoBean.setDetails(obj.getString("details"));
		            if(obj.has("collect"))
		            	merchantInfoBean.setCollect(obj.getString("collect").toString());
		            else
		            	merchantInfoBean.setCollect("2");
		        }
		    }
		}
		return merchantInfoBean;
	}
	
	/**
	 * Fills one AboatWe from the regarding array. All six fields are required, because getString
	 * throws JSONException on a missing key.
	 */
	public static AboatWe  analyAboatWe(String result)throws JSONException {
		AboatWe aboatWe = null;
		if(result != null && !"".equals(result)){
			aboatWe = new AboatWe();
			JSONArray arrays = new JSONObject(result).getJSONArray("regarding");
			for(int i = 0;i < arrays.length();i++)
		    {
				Object value =  arrays.get(i);
		        if(value instanceof JSONObject)
		        {
		            JSONObject obj=(JSONObject)value;
		            aboatWe.setId(obj.getString("id"));
		            aboatWe.setPath(obj.getString("path"));
		            aboatWe.setContent(obj.getString("content"));
		            aboatWe.setContact(obj.getString("contact"));
		            aboatWe.setTel(obj.getString("tel"));
		            aboatWe.setEmail(obj.getString("email"));
		        }
		    }
		}
		return aboatWe;
	}

	/**
	 * Parses the get_version array into one Version. Only null input returns null. Any other text,
	 * an empty string included, goes to the JSONObject constructor, which throws JSONException
	 * when the text is not a JSON object.
	 */
	public static Version analyversion(String response) throws JSONException {
		
		Version version = null;
		if(response == null)
			return null;
		else
		version = new Version();
		JSONArray arrays = new JSONObject(response).getJSONArray("get_version");
		for(int i = 0;i < arrays.length();i++)
	    {
			Object value =  arrays.get(i);
	        if(value instanceof JSONObject)
	        {
	            JSONObject obj=(JSONObject)value;
	            // p_uid is stored as the id and intro as the content. All five keys are required,
	            // because getString throws JSONException when one is missing.
	            version.setId(obj.getString("p_uid").toString());
	            version.setName(obj.getString("name"));
	            version.setVersion(obj.getString("version"));
	            version.setContent(obj.getString("intro"));
	            version.setPath(obj.getString("path"));
	        }
	    }
		
		return version;
	}
	
	/**
	 * Copies share settings into static fields of Constant, so the values are seen by any code
	 * that reads those fields afterwards. The method returns nothing.
	 */
	public static void analyShareContent(String result) throws JSONException{
		// Both null and the literal text "null" end the call with no change. An empty string is
		// not caught here and makes the JSONObject constructor throw JSONException.
		if(result == null || "null".equals(result)){
        	return;
        }
		JSONArray arrays = new JSONObject(result).getJSONArray("share");
		for(int i = 0;i < arrays.length();i++)
	    {
			Object value =  arrays.get(i);
	        if(value instanceof JSONObject)
	        {
	            JSONObject obj=(JSONObject)value;
	            // A field overwrites its Constant value only when present and non-empty, so
	            // earlier values stay when the server leaves it out, and with several objects the
	            // last non-empty value wins.
	            if(obj.has("content") && !obj.getString("content").equals(""))
	            	Constant.SHOW_CONTENT = obj.getString("content");
	            if(obj.has("path") && !obj.getString("path").equals(""))
	            	Constant.DOWN_APK_PATH = obj.getString("path");
	        }
	    }
	}
}
