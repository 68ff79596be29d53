/*
 * Turns text into uppercase search strings using HanziToPinyin tokens. getPinYin joins each pinyin
 * token's target and each other token's source. getSearchText joins initials, full pinyin and the
 * original text when any token is pinyin. A query then matches one string whether it is typed as
 * initials, as the full spelling or as the original text.
 */
package com.symeto.lib.tools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 搜索方式：可采用拼音、名字（全部或部分）等方式
 * 1.获取关键词拼音
 * 2.把拼音首字母、全拼和原文拼成查询字符串
 */
public class HanziSearchHelper {
	/**
	 * 获得字符串的拼音
	 * @param input
	 * @return
	 */
	public static String getPinYin(String input) {
		ArrayList<HanziToPinyin.Token> tokens =  HanziToPinyin.getInstance().get(input);  //此处的token包括拼音

		StringBuilder sb = new StringBuilder();  //此处为拼音
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				if (HanziToPinyin.Token.PINYIN == token.type) {  //拼音类型
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		// Uppercasing here and in the query lets searches ignore case.
		return sb.toString().toUpperCase(Locale.getDefault());  //转为大写字母，防止搜索的时候要区分大小写
	}

	public static String getSearchText(String sourceText) {
		//如果sourceText为null或空，原样返回
		if(sourceText == null ||sourceText.equals("")){
			return sourceText;
		}
		String searchText = "";  //建立查询字符串
		ArrayList<HanziToPinyin.Token> tokens =  HanziToPinyin.getInstance().get(sourceText);  //此处的token包括拼音
		StringBuilder  sbPinYin = new StringBuilder ();  //此处为拼音
		StringBuilder  sbFirstLetters = new StringBuilder ();  //拼音首字
		StringBuilder sbSource = new StringBuilder ();  //原文
		boolean bHasHanzi = false ;
		if(tokens != null && tokens.size() > 0){
			for(HanziToPinyin.Token token:tokens){
				if(HanziToPinyin.Token.PINYIN == token.type){  //拼音类型
					bHasHanzi = true ;
				}

				//取首字母
				sbFirstLetters.append(token.target.charAt(0));
				sbPinYin.append(token.target);
			}

			// Example: tokens with targets "ab" and "cd" give "AC ABCD " followed by the
			// uppercased source.
			if(bHasHanzi){
				sbSource.append(sbFirstLetters.toString()).append(" ").append(sbPinYin.toString())
						.append(" ").append(sourceText) ;
			} else{
				//不含汉字时，只有一个词则不加首字母

				if(tokens.size() == 1){
					sbSource.append(sourceText);
				} else{
					sbSource.append(sbFirstLetters.toString()).append(" ").append(sourceText) ;
				}
			}

			searchText = sbSource.toString().toUpperCase(Locale.getDefault());
		}else {
			// With no tokens, the text is simply uppercased.
			searchText = sourceText.toUpperCase(Locale.getDefault()) ;
		}
		return searchText;
	}
}
