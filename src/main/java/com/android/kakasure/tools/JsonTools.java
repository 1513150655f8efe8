package com.android.kakasure.tools;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 *json解析的工具类，主义除json格式数据，可直接通过此类生成对象 
 */
public class JsonTools {
	
	/**
	 * 解析json格式的数据
	 * @param res	json格式的数据
	 * @param cls	要转换成的自定义类的class
	 * @return	转换成的自定义类的对象
	 */
	public static <T>T parseJson1(String res,Class cls){
		return (T) JSON.parseObject(res, cls);
	}
	/**
	 * 解析json格式的集合类型的数据
	 * @param res	json格式的数据
	 * @param cls	集合元素的class
	 * @return	解析出的对象列表，解析失败时为空列表
	 */
	public static <T> List<T> parseJson2(String res,Class<T> cls){
		 List<T> t = new ArrayList<T>();
		 try{
			t = JSON.parseArray(res, cls);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		return t;
	}
}
