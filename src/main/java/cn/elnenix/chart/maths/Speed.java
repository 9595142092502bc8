package cn.elnenix.chart.maths;

/**
 * Une classe pour la vitesse du navire. Méthodes statiques peuvent servir pour
 * la conversion de diifférents unités en noeuds.
 *
 */
public class Speed extends Data {

    private static final long serialVersionUID = 1L;
    /**
     * 1 m/s equals 3600/1852 knots, about 1.9438. 1 knot equals 1852/3600 m/s, about 0.5144.
     */
    private static double CONV_MS_TO_KTS = 1.9438444924406046;
    private static double CONV_KTS_TO_MS = 0.5144444444444445;

    /**
     * créer la vitesse avec un nombre double d'unité noeud.
     *
     * @param v la vitesse en noeud
     */
    public Speed(double v) {
        super(v, "KTS");
    }

    /**
     * @see {@link #Speed(double)}
     */
    public Speed(float f, boolean b) {
        // Widening the float can carry float rounding, so 0.1f becomes about 0.10000000149.
        this((double) f);
        setValid(b);
    }

    /**
     * Retourner la vitesse en noeud.
     *
     * @return vitesse en noeud
     */
    public double toKnots() {
        return getValue();
    }

    /**
     * Retourner la vitesse en kilomètre/heure.
     *
     * @return vitesse en kilomètre/heure.
     */
    public double toKilometerPerHour() {
        // 1 knot is 1.852 km/h, so 10 knots gives 18.52.
        return value * 1.852;
    }

    /**
     * Retourner la vitesse en mètre/seconde.
     *
     * @return vitesse en mètre/seconde.
     */
    public double toMeterPerSecond() {
        return value * Speed.CONV_KTS_TO_MS;
    }

    /**
     * Convertir une unité en mètre/s à noeud(unité aux milieux marins).
     *
     * @param ms vitesse en mètre/s à convertir
     * @return vitesse en noeud.
     */
    public static double msToKts(double ms) {
        return Speed.CONV_MS_TO_KTS * ms;
    }

    /**
     * Convertir une unité en kilomètre/h à noeud(unité aux milieux marins).
     *
     * @param value vitesse en kilomètre/h à convertir
     * @return vitesse en noeud.
     */
    public static double kmhToKts(double value) {
        return value / 1.852;
    }

    /**
     * Convertir une unité en mile/h à noeud(unité aux milieux marins).
     *
     * @param value vitesse en mile/h à convertir
     * @return vitesse en noeud.
     */
    public static double mphToKts(double value) {
        // 1 knot is about 1.15078 statute miles per hour, so 23 mph gives about 20 knots.
        return value / 1.15078030303;
    }

    @Override
    public Speed clone() {
        // Only the value is copied. The clone is valid again and its age is 0.
        return new Speed(value);
    }
}
