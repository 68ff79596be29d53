/*
 * Static helpers over raw Lists and arrays. The set-style operations go through LinkedHashSet, so
 * their results drop duplicates and keep first-seen order, while unionAll keeps every element.
 * unionAll and intersect treat a null list as empty.
 */
package com.symeto.lib.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 集合与数组工具
 *
 */
public class ArrayUtil {


	/**合并两个列表（保留重复项）
	 * @throws Exception */
	public static List unionAll(List list1, List list2) throws Exception {
		List list = new ArrayList();
		if (list1 != null) {
			list.addAll(list1);
		}
		if (list2 != null) {
			list.addAll(list2);
		}
		return list;
	}

	/**求两个列表的交集
	 * @throws Exception */
	public static List intersect(List list1, List list2) throws Exception {
		List list = new ArrayList();
		if (list1 != null&&list2!=null) {
			// Example: [a, b, a, c] intersected with [c, a] gives [a, c], in list1's order.
			Set   set   =   new   LinkedHashSet();
			set.addAll(list1);
			set.retainAll(list2);
			list=new ArrayList(set);
		}
		return list;
	}

	/**求list1中不在list2里的元素（差集）
	 * @throws Exception */
	public static List complement(List list1, List list2) throws Exception {
		// list1 must not be null, since addAll on null throws. Example: [a, b, a, c] minus [a]
		// gives [b, c]; a null list2 gives list1 with duplicates removed.
		Set   set   =   new   LinkedHashSet();
		set.addAll(list1);
		set.removeAll(intersect(list1, list2));
		list1=new ArrayList(set);
		return list1;
	}

	/**list转换为数组*/
	public static Object[] list2array(List list){
		// Empty input returns null, not an empty array.
		if(list==null||list.size()==0){
			return null;
		}
		return  list.toArray(new Object[list.size()]);
	}

	/**数组转换为list*/
	public static List<Object> array2list(Object[] objectStrings){
		if(objectStrings==null||objectStrings.length==0){
			return null;
		}
		// Arrays.asList gives a fixed-size list backed by the array, so add and remove throw and
		// set writes through to the array.
		return Arrays.asList(objectStrings);
	}


}
