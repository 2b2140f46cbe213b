/*
 * Calls SOAP methods on a .NET-style web service and unpacks their JSON replies. invoke builds the
 * request from parameter and header maps, sends it, reads the first property of the response body
 * as a JSON object with code and data, and returns data only when code is succeeded. Apart from
 * socket errors, every failure reaches the caller as WebServiceException. categorySelect and
 * taskSelect call invoke with empty maps, then parse data as a count plus an items array into
 * model objects.
 */
package cn.nordaza.yiyidays;

import android.content.Context;

import cn.nordaza.yiyidays.exceptions.WebServiceException;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebService {
	/**
	 * Holds one parsed reply; parseWebServiceResponse fills code and data and leaves desc empty.
	 */
	private class Response{
		private String code;
		private String desc;
		private String data;

		public Response(){
			
		}
		public Response(String _code,String _desc,String _data){
			this.code = _code;
			this.desc = _desc;
			this.data = _data;
		}
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		
	}
	private Context mContext;

	private String invoke(String methodName, Map<String,Object> paramMap, Map<String, Object> headMap) throws SocketTimeoutException, SocketException, WebServiceException {
		String nameSpace = "http://tempuri.org/";
		// The endpoint can be replaced with the yiyidays.ws.endpoint system property; the SOAP
		// action is the namespace followed by the method name.
		String endPoint = System.getProperty("yiyidays.ws.endpoint", "http://203.0.113.10:8003/ws1.asmx");
		String soapAction = String.format("http://tempuri.org/%s", methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
		// 5000 is the HTTP timeout in milliseconds given to the transport.
		HttpTransportSE transport = new HttpTransportSE(endPoint,5000);
		SoapObject request = new SoapObject(nameSpace,methodName);
		if(paramMap != null){
			// Each parameter is sent in its toString form under its map key.
			for(String key : paramMap.keySet()){
				request.addProperty(key, paramMap.get(key).toString());
		}
		}
		envelope.bodyOut = request;
		
		// All headers become children of a single XSoapHeader element; a null or empty map sends
		// no header, which is the case for both callers here.
		if(headMap != null && !headMap.isEmpty()){
			Element[] headers = new Element[1];
			Element header = new Element().createElement(nameSpace, "XSoapHeader");
			for(String key : headMap.keySet()){
				Element temp = header.createElement(nameSpace, key);
				temp.addChild(Node.TEXT, headMap.get(key));
				header.addChild(Node.ELEMENT, temp);
			}
			headers[0] = header ;
			envelope.headerOut = headers;
		}
		
		envelope.dotNet = true;
		try {
			// Timeouts and other socket errors propagate to the caller; any other failure is only
			// printed, and bodyIn then decides the outcome below.
			transport.call(soapAction, envelope);
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (SocketException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		SoapObject object = null;

		// Anything other than a SoapObject body, as after a swallowed failure, ends in
		// WebServiceException.
		if (envelope.bodyIn instanceof SoapObject) {
			try {
				object = (SoapObject) envelope.bodyIn;
				String json = object.getPropertyAsString(0);
				Response r = parseWebServiceResponse(json);
				// A code other than succeeded, or a missing code or data key that makes parsing
				// throw, is reported as WebServiceException.
				if(!r.getCode().equals("succeeded")){
					throw new WebServiceException();
				}
				return r.getData();
			} catch (JSONException e) {
				throw new WebServiceException();
			}
		}
		throw new WebServiceException();
	}

	private Response parseWebServiceResponse(String jsonString) throws JSONException {

		JSONTokener jsonParser = new JSONTokener(jsonString);
		// The reply must be a JSON object with both code and data present; data is read as a
		// string, so the callers parse it again as JSON.
		JSONObject jsonValue_result = (JSONObject) jsonParser.nextValue();
		String tmpcode = jsonValue_result.getString("code");
		String tmpdata = jsonValue_result.getString("data");
		Response r = new Response(tmpcode,"",tmpdata);
		return r;
	}

	//分类
	public List<Category> categorySelect() throws SocketTimeoutException, SocketException, WebServiceException{
		List<Category> cs = new ArrayList<Category>();
		String methodName = "CategorySelect";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		String result = invoke(methodName, paramMap, headMap);
		
		JSONTokener jsonParser = new JSONTokener(result);
		try{
			JSONObject bigjson = (JSONObject) jsonParser.nextValue();
			// count only decides the empty case; when it is positive, items is read and its actual
			// length drives the loop.
			int count = bigjson.getInt("count");
			if(count <= 0){
				return cs;
			}
			JSONArray jarr = bigjson.getJSONArray("items");
			// 循环解析多个分类
			for (int i = 0; i < jarr.length(); i++) { // 遍历items下面的数组
				JSONObject jobj = jarr.getJSONObject(i);// 取得下标为i的数
	
				//Category
				Category c = new Category();
				// Each Category fills its own fields from its item object.
				c.parseJSONObject(jobj);
				cs.add(c);
			}
		}catch(JSONException e){
			e.printStackTrace();
			// A malformed or missing field in any item abandons the whole list.
			throw new WebServiceException();
		}
		return cs;
	}
	
	//任务
	public List<Task> taskSelect() throws SocketTimeoutException, SocketException, WebServiceException{
		List<Task> tl = new ArrayList<Task>();
		String methodName = "TaskSelect";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		String result = invoke(methodName, paramMap, headMap);
		JSONTokener jsonParser = new JSONTokener(result);
		try{
			JSONObject bigjson = (JSONObject) jsonParser.nextValue();
			
			int count = bigjson.getInt("count");
			// Same reply shape as categorySelect: a count of zero or below gives an empty list.
			if(count <= 0){
				return tl;
			}
			JSONArray jarr = bigjson.getJSONArray("items");
			// 循环解析多个任务
			for (int i = 0; i < jarr.length(); i++) { // 遍历items下面的数组
				JSONObject jobj = jarr.getJSONObject(i);// 取得下标为i的数
	
				//task
				Task t = new Task();
				t.parseJSONObject(jobj);
				tl.add(t);
			}
		}catch(JSONException e){
			// Here the parse error is not printed before it becomes WebServiceException.
			throw new WebServiceException();
		}
		return tl;
	
	}
	
}
