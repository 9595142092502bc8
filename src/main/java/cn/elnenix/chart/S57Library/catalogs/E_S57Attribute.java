package cn.elnenix.chart.S57Library.catalogs;

/**
 * S-57 attributes read from the charts: standard attribute code, the acronym the S-52 code looks
 * them up by, and the display name shown in the attribute list.
 */
public enum E_S57Attribute {
	BCNSHP(2, "立标形状"),
	BOYSHP(4, "浮标形状"),
	CATCAM(13, "方位标类别"),
	CATLAM(36, "侧面标类别"),
	CATLIT(37, "灯类别"),
	CATREA(56, "限制区类别"),
	CATSLC(60, "岸线建筑物类别"),
	CATWRK(71, "沉船类别"),
	CATZOC(72, "数据质量区类别"),
	$CHARS(74, "文字字体"),
	COLOUR(75, "颜色"),
	COLPAT(76, "颜色样式"),
	CONDTN(81, "状况"),
	DRVAL1(87, "深度范围值1"),
	DRVAL2(88, "深度范围值2"),
	EXPSOU(93, "水深暴露程度"),
	LITCHR(107, "灯质"),
	LITVIS(108, "灯光能见度"),
	OBJNAM(116, "物标名称"),
	ORIENT(117, "方向"),
	QUASOU(125, "水深质量"),
	RESTRN(131, "限制"),
	SECTR1(136, "光弧界限1"),
	SECTR2(137, "光弧界限2"),
	SIGGRP(141, "信号组"),
	SIGPER(142, "信号周期"),
	$TXSTR(157, "文本"),
	TOPSHP(171, "顶标形状"),
	VALDCO(174, "等深线深度值"),
	VALNMR(178, "标称射程"),
	VALSOU(179, "水深值"),
	WATLEV(187, "水位影响"),
	NOBJNM(301, "物标名称(本国语言)"),
	QUAPOS(402, "位置质量");

	public final int code;
	public final String accronym;
	private final String title;

	E_S57Attribute(int code, String title) {
		this.code = code;
		this.accronym = name();
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
