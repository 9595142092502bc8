package cn.elnenix.chart.S57Library.catalogs;

/**
 * S-57 object classes used by the charts: standard object class code and acronym, the paint
 * layer (S57MapView.paintChart paints lower layers first; every layer must stay below 150) and
 * the display name shown in the object query.
 */
public enum E_S57Object {
	M_COVR(302, 0, "覆盖范围"),
	SEAARE(119, 1, "海域"),
	DEPARE(42, 2, "水深区"),
	DRGARE(46, 2, "疏浚区"),
	UNSARE(154, 2, "未测区"),
	/** Not an S-57 class: the charts' own area class that S57ChartFeature.isAtScale keeps at all scales. */
	X26002(26002, 2, "扩展区域"),
	LNDARE(71, 3, "陆地区"),
	BUAARE(13, 4, "建筑区"),
	ACHARE(4, 5, "锚地"),
	RESARE(112, 5, "限制区"),
	FAIRWY(51, 5, "航道"),
	DWRTPT(41, 5, "深水航路段"),
	TSSLPT(148, 5, "分道通航段"),
	TSEZNE(150, 5, "分隔带"),
	TSELNE(145, 6, "分隔线"),
	RECTRC(109, 6, "推荐航迹"),
	DEPCNT(43, 7, "等深线"),
	COALNE(30, 8, "海岸线"),
	SLCONS(122, 8, "岸线建筑物"),
	SOUNDG(129, 9, "水深点"),
	WRECKS(159, 10, "沉船"),
	LNDMRK(74, 11, "陆标"),
	BCNCAR(5, 11, "方位立标"),
	BCNLAT(7, 11, "侧面立标"),
	BCNSPP(9, 11, "专用立标"),
	BOYCAR(14, 11, "方位浮标"),
	BOYISD(16, 11, "孤立危险物浮标"),
	BOYLAT(17, 11, "侧面浮标"),
	BOYSAW(18, 11, "安全水域浮标"),
	BOYSPP(19, 11, "专用浮标"),
	RTPBCN(103, 11, "雷达应答器"),
	TOPMAR(144, 12, "顶标"),
	LIGHTS(75, 13, "灯标"),
	$TEXTS(504, 14, "文本");

	public final int code;
	public final String accronym;
	public final int layer;
	private final String title;

	E_S57Object(int code, int layer, String title) {
		this.code = code;
		this.accronym = name();
		this.layer = layer;
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
