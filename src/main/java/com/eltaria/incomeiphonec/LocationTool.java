/*
 * Resolves a phone number to a displayable location label, using lookup tables shipped as app
 * assets plus an optional user file. getLocation first strips country-code prefixes, then picks a
 * path by number shape: 11-digit mobiles starting with 1 go through getSelfLocation, then a gzip
 * asset named by the first three digits, whose two-letter codes charToInt turns into indexes into
 * PROVINCES and CITYS; numbers starting with 0 go through the "phone" area-code asset; anything
 * else is looked up whole in the "special" asset. getBrand optionally prefixes a carrier label to
 * mobile results. Every asset read needs the application context held by the instance that
 * createQuery returns.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class LocationTool {
	/**
	 * Index i here pairs with CITYS[i] for the first 27 entries; the last four (indices 27 to 30)
	 * have no city table, so they resolve to a province name only.
	 */
	static final String[] PROVINCES = new String[] { "河北", "山东", "辽宁", "吉林", "黑龙江", "江苏", "浙江",
			"陕西", "山西", "福建", "广东", "河南", "四川", "湖南", "湖北", "安徽", "江西", "海南",
			"云南", "贵州", "甘肃", "青海", "宁夏", "内蒙古", "西藏", "广西", "新疆", "北京", "天津",
			"上海", "重庆" };
	static final String[] CITY1 = new String[] { "石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定",
			"张家口", "承德", "廊坊", "衡水", "沧州" };
	static final String[] CITY2 = new String[] { "济南", "青岛", "淄博", "枣庄", "东营", "潍坊", "烟台",
			"威海", "济宁", "泰安", "日照", "莱芜", "临沂", "德州", "聊城", "滨州", "菏泽" };
	static final String[] CITY3 = new String[] { "沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "盘锦",
			"阜新", "辽阳", "铁岭", "朝阳", "营口", "锦州", "葫芦岛" };
	static final String[] CITY4 = new String[] { "长春", "白城", "松原", "吉林", "四平", "辽源", "通化",
			"白山", "延边/延吉" };
	static final String[] CITY5 = new String[] { "哈尔滨", "齐齐哈尔", "鹤岗", "双鸭山", "伊春", "牡丹江",
			"七台河", "黑河", "绥化", "佳木斯", "鸡西", "大庆", "大兴安岭" };
	static final String[] CITY6 = new String[] { "南京", "徐州", "连云港", "淮安", "宿迁", "盐城",
			"扬州", "泰州", "南通", "镇江", "常州", "无锡", "苏州" };
	static final String[] CITY7 = new String[] { "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华",
			"衢州", "舟山", "台州", "丽水" };
	static final String[] CITY8 = new String[] { "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中",
			"榆林", "安康", "商洛" };
	static final String[] CITY9 = new String[] { "太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中",
			"运城", "忻州", "临汾", "吕梁" };
	static final String[] CITY10 = new String[] { "福州", "厦门", "三明", "莆田", "泉州", "漳州", "南平",
			"龙岩", "宁德" };
	static final String[] CITY11 = new String[] { "广州", "深圳", "珠海", "汕头", "韶关", "河源", "梅州",
			"汕尾", "东莞", "中山", "江门", "佛山", "阳江", "湛江", "茂名", "肇庆", "清远", "潮州",
			"揭阳", "云浮", "惠州" };
	static final String[] CITY12 = new String[] { "郑州", "开封", "洛阳", "平顶山", "焦作", "鹤壁",
			"新乡", "安阳", "濮阳", "许昌", "漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店",
			"济源" };
	static final String[] CITY13 = new String[] { "成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳",
			"广元", "遂宁", "内江", "乐山", "南充", "宜宾", "广安", "达州", "眉山", "雅安", "巴中",
			"资阳", "阿坝/马尔康", "甘孜/康定", "凉山/西昌" };
	static final String[] CITY14 = new String[] { "长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德",
			"张家界", "益阳", "郴州", "永州", "怀化", "娄底", "湘西/吉首" };
	static final String[] CITY15 = new String[] { "武汉", "黄石", "襄阳", "十堰", "荆州", "宜昌", "荆门",
			"鄂州", "孝感", "黄冈", "咸宁", "随州", "恩施", "江汉" };
	static final String[] CITY16 = new String[] { "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北",
			"铜陵", "安庆", "黄山", "滁州", "阜阳", "宿州", "巢湖", "六安", "毫州", "池州", "宣城" };
	static final String[] CITY17 = new String[] { "南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭",
			"赣州", "吉安", "宜春", "抚州", "上饶" };
	static final String[] CITY18 = new String[] { "海口", "三亚", "琼山", "文昌", "琼海", "万宁", "五指山",
			"东方", "儋州" };
	static final String[] CITY19 = new String[] { "昆明", "曲靖", "玉溪", "保山", "昭通", "思茅", "临沧",
			"丽江", "文山", "红河", "西双版纳", "楚雄", "大理", "德宏", "怒江", "迪庆" };
	static final String[] CITY20 = new String[] { "贵阳", "六盘水", "遵义", "安顺", "铜仁", "毕节",
			"黔西南/兴义", "黔东南/凯里", "黔南/都匀" };
	static final String[] CITY21 = new String[] { "兰州", "金昌", "白银", "天水", "嘉峪关", "武威",
			"张掖", "平凉", "酒泉", "庆阳", "定西", "陇南", "甘南", "临夏" };
	static final String[] CITY22 = new String[] { "西宁", "海东", "海北", "海南", "果洛", "玉树",
			"海西", "格尔木", "黄南", "海晏", "共和" };
	static final String[] CITY23 = new String[] { "银川", "石嘴山", "吴忠", "固原", "中卫" };
	static final String[] CITY24 = new String[] { "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯",
			"呼伦贝尔", "乌兰察布/集宁", "锡林郭勒", "巴彦淖尔", "阿拉善", "兴安/乌兰浩特" };
	static final String[] CITY25 = new String[] { "拉萨", "那曲", "昌都", "山南", "日喀则", "阿里", "林芝" };
	static final String[] CITY26 = new String[] { "南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州",
			"贵港", "玉林", "百色", "贺州", "河池", "来宾", "崇左" };
	static final String[] CITY27 = new String[] { "乌鲁木齐", "克拉玛依", "石河子", "阿拉尔", "图木舒克",
			"五家渠", "吐鲁番", "哈密", "和田", "阿克苏", "喀什", "克州", "巴音郭楞/库尔勒", "昌吉",
			"博尔塔拉/博乐", "伊犁", "塔城", "阿勒泰", "奎屯" };
	/**
	 * Row order must match PROVINCES, since getLocation indexes both arrays with the same decoded
	 * province number.
	 */
	static final String[][] CITYS = new String[][] { CITY1, CITY2, CITY3,
			CITY4, CITY5, CITY6, CITY7, CITY8, CITY9, CITY10, CITY11, CITY12,
			CITY13, CITY14, CITY15, CITY16, CITY17, CITY18, CITY19, CITY20,
			CITY21, CITY22, CITY23, CITY24, CITY25, CITY26, CITY27 };
	/**
	 * Any mobile lookup result containing this text is replaced by an empty string in getLocation.
	 */
	static final String UNKNOWN = "未知";
	public Context context;
	/**
	 * Shared instance created lazily by createQuery and reused on every later call.
	 */
	private static LocationTool mQuery;

	/**
	 * Sets no context, so only getBrand and charToInt, which read no assets, are usable on such an
	 * instance.
	 */
	public LocationTool() {

	}

	private LocationTool(Context context) {
		super();
		// Keeps the application context rather than the caller's, since the instance lives in a
		// static field.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns the same instance on every call; the context passed in after the first call is
	 * ignored.
	 */
	public static LocationTool createQuery(Context context) {
		if (mQuery == null) {
			mQuery = new LocationTool(context);
		}
		return mQuery;
	}

	/**
	 * Expects exactly the first three digits; anything else, or a prefix in none of the lists,
	 * yields "". Matches end in a space so the label can be concatenated directly before a
	 * location.
	 */
	public String getBrand(String head) {
		if (head!=null && head.length() == 3 && head.substring(0, 1).equals("1")) {
			String[] YiDong_NumHead = { "134", "135", "136", "137", "138",
					"139", "150", "151", "152", "157", "158", "159", "182",
					"187", "188", "147", "183" };
			String[] DianXin_NumHead = { "133", "153", "189", "180", "181" };
			String[] LianTong_NumHead = { "130", "131", "132", "145", "155",
					"156", "185", "186" };
			for (String item : YiDong_NumHead) {
				if (head.equals(item)) {
					return "移动 ";
				}
			}
			for (String item : DianXin_NumHead) {
				if (head.equals(item)) {
					return "电信 ";
				}
			}
			for (String item : LianTong_NumHead) {
				if (head.equals(item)) {
					return "联通 ";
				}
			}
		}
		return "";
	}
	/**
	 * 查找自定义归属地表
	 */
	String getSelfLocation(String phoneNumber){
		String result = null;
		// Assumes at least seven characters; getLocation only calls this with 11-digit numbers.
		String idStr = phoneNumber.substring(0, 7);
		File sdcardFile = new File(SelfActivity.LOCATION_FILENAME);
		if(sdcardFile.exists()){
			try{
				FileInputStream is = new FileInputStream(sdcardFile);
				BufferedReader bis = new BufferedReader(
						new InputStreamReader(is));
				// Sizes the char buffer from the byte count reported by the stream and reads once.
				int len = is.available();
				char[] buffer = new char[len];
				bis.read(buffer);
				result = new String(buffer).trim();
				int index = result.indexOf(idStr);
				if (index >= 0) {
					// Keeps the text after the matched seven digits; the substring(1, ...) calls
					// below then skip one separator character and stop at the next CRLF, or take
					// the rest when the match is on the last line.
					result = result.substring(index + idStr.length());
					index = result.indexOf("\r\n");
					if (index > 0) {
						result = result.substring(1, index);
					} else {
						result = result.substring(1);
					}
				} else {
					// Null here, like a missing file or an IOException, tells getLocation to fall
					// back to the asset tables.
					result = null;
				}
				bis.close();
				is.close();
			} catch (IOException e) {

			}
		}
		return result;
	}

	public  String getLocation(String number,boolean isCalling,boolean showYidong) {
		String result = "";
		// Shorter inputs return "" early, which also keeps the three-character substring calls
		// below in range.
		if (number.length()<3) {
			return result;
		}
		if(number.equals("13800138000")){
			result = "中国移动充值";
			return result;
		}
		String temp_number = "";
		// Normalizes prefixes, e.g. "+8613912345678" and the 13-character "8613912345678" both
		// become "13912345678"; inputs of 16 or more characters lose their first five.
		if (number.substring(0, 3).equals("+86")) {
			temp_number = number.substring(3);
		} else if (number.subSequence(0, 3).equals("861")
				&& number.length() == 13) {
			temp_number = number.substring(2);	
		}else if (number.length()>=16) {
			temp_number = number.substring(5);
		}else {
			temp_number = number;
		}
		number = temp_number;
		//是否是来电,如果不是来电且号码长度是7,就增加"0000"
		String mobileNumber = number;
		// A seven-digit prefix typed outside a call is padded to 11 digits so it still passes the
		// mobile check and its first seven digits can be looked up.
		if (!isCalling && mobileNumber.length() == 7) {
			mobileNumber = mobileNumber+"0000";
		}
		InputStream is;
		//是手机号码则返回未知或xx省xx市
		if (mobileNumber.substring(0, 1).equals("1")&&mobileNumber.length()==11) {
			String myLocation = getSelfLocation(mobileNumber);
			if (myLocation != null) {
				return myLocation;
			}
			// For "13912345678", id is "139" (the asset name) and idStr is "1234" (searched inside
			// it).
			String id = mobileNumber.substring(0, 3);
			String idStr = mobileNumber.substring(3, 7);
			try {
				//表示文件是经过压缩的
				is = context.getAssets().open(id);
				GZIPInputStream gZipInputStream = new GZIPInputStream(is);
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(gZipInputStream));
				// Reads until the end, since the decompressed text has no known length.
				StringBuilder text = new StringBuilder();
				char[] buffer = new char[4096];
				// Loops until read returns a non-positive count because the decompressed size is
				// not known in advance.
				for (int len; (len = bReader.read(buffer)) > 0;)
					text.append(buffer, 0, len);
				result = text.toString().trim();
				bReader.close();
				gZipInputStream.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String content = result;
			result = "";
			// If the asset could not be read, content is "" and n is -1, so the carrier-only
			// fallback below applies.
			int n = content.indexOf(idStr);
			int province_number = -1;
			int city_number = -1;
			idStr = "";	
			if (n >= 0) {// 找到号码第4至7位对应的归属地记录
				
				// When only one character follows the match, just the province is decoded and
				// city_number stays -1.
				if (n+6 > content.length()) {
					idStr = content.substring(n + 4,n+5);
					province_number = charToInt(idStr.substring(0, 1));
				}else {
					// Example: content holding "1234ab" gives province charToInt("a") = 0 and city
					// charToInt("b") = 1, so result becomes PROVINCES[0] + "." + CITYS[0][1].
					idStr = content.substring(n + 4,n+6);//后两位分别为省、市代码
					province_number = charToInt(idStr.substring(0, 1));
					city_number = charToInt(idStr.substring(1, 2));
				}
				
				int leng = CITYS.length;
				
				if (province_number >= 0) {
					result = PROVINCES[province_number];
					// Provinces at index 27 or above have no CITYS row, so only the province name
					// is kept for them.
					if (province_number<leng && city_number >= 0) {
						result = result + "."+ CITYS[province_number][city_number];
					}
				}
			}
			
			if (result.length() > 0){
				if (result.contains(UNKNOWN)) {
					result = "";
				}else if(showYidong){
					result = getBrand(id)+result;
				}
			}else if (showYidong) {
				result = getBrand(id)+"未知归属地";
			}else {
				result = "";//未知归属地
			}		
		} else if (number.substring(0, 1).equals("0")) {// 型如0898的头区号			
	            // Incoming calls shorter than nine characters are given no area lookup.
	            if (isCalling && number.length() < 9) {
					return result;	//未知归属地
				}
					String qh = "";
					// Codes starting 01 or 02 are three digits long, e.g. "010"; others take four,
					// e.g. "0898".
					if (number.startsWith("01")||number.startsWith("02")) {//010、02x为三位区号
						qh = number.substring(0, 3);
					}else if (number.length()>3) {
						qh = number.substring(0, 4);//取四位字符串
					}else {
						return result;
					}
					InputStream isz;
					try {
						AssetManager am = context.getAssets();
						isz = am.open("phone");
						BufferedReader bis = new BufferedReader(
								new InputStreamReader(isz, "gbk"));
						int len = isz.available();
						char[] buffer = new char[len];
						bis.read(buffer);
						result = new String(buffer);
						bis.close();
						isz.close();
					} catch (IOException e) {
					}
					int index = result.indexOf(qh);
					if (index >= 0) {// 找到区号对应的归属地
						// Skips the area code and one separator character, then cuts at the next
						// CRLF.
						String result2 = result.substring(qh.length() + index + 1);
						index = result2.indexOf("\r\n");
						if (index > 0) {
							result = result2.substring(0, index);
						}else {
							result = result2;
						}
						// Outside a call the area code is shown before the place name, separated
						// by a space.
						if (!isCalling) {
							result = qh+" "+result;
						}
					} else {
						result = "";
					}
		} else if (result.length() == 0) {// 其他电话号码
			//let's check for special number
			if (number.length() < 14) {
				// Rebuilt from the asset on each call; each line holds a number and its label
				// separated by a space, and a later duplicate number overwrites an earlier one.
				HashMap<String, String> city_numbers= new HashMap<String, String>();				
				String[] temp;
				try {
					AssetManager am = context.getAssets();
					is = am.open("special");
					BufferedReader bis = new BufferedReader(
							new InputStreamReader(is, "gbk"));
					String line;
					while((line = bis.readLine())!=null){
						temp = line.split(" ");
						city_numbers.put(temp[0], temp[1]);
					}
					bis.close();
				} catch (IOException e) {
				}
				// Matched against the whole normalized number, so only exact entries return a
				// label.
				String specialArea = city_numbers.get(number);
				if (specialArea != null) {
					result = specialArea;
				}				
			}

		}
		return result;
	}

	/**
	 * Decodes one letter of the mobile asset: for a one-character string hashCode equals the
	 * character code, so 'a'..'z' give 0..25 and other characters give code minus 39, e.g. 'A'
	 * gives 26 and 'E' gives 30. Null or any other length returns -1.
	 */
	int charToInt(String c) {
		if (c == null || c.length() != 1) {
			return -1;
		}
		int c2;
		c2 = c.hashCode();
		if (c2 >= 97 && c2 <= 122) {
			return c2 - 97;
		} else {
			return c2 - 65 + 26;
		}
	}
}
