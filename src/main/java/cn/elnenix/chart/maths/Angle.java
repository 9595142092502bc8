package cn.elnenix.chart.maths;

import java.util.Locale;

/**
 * le gisement des objets navigationnels sur la carte de navigation. Ces objets
 * comme les amers, la cible radar, la route ou bien la marque de la route du
 * navire (du GPS).
 * 
 */
public class Angle extends Data {

    /**
     * l'origine de l'angle, par exemple le gisement d'un amer est mesuré
     * à partir du nord géographique
     */
    private AngleOrigin origin = AngleOrigin.NONE;

    /**
     * créer un angle. La valeur doit être entre [0, 360].
     */
    public Angle(double v) {
        super(0, "°");
        setValue(v);
    }

    public Angle(double v, AngleOrigin origin) {
        super(0, "°");
        setValue(v);
        setOrigin(origin);
    }

    public Angle(double value, boolean valid) {
        this(value);
        // This runs after setValue, so it overrides the invalid flag that setValue sets for values
        // of -720 or below.
        this.valid = valid;
    }

    /**
     * Retourner l'angle en degrés.
     */
    public double toDegrees() {
        return getValue();
    }

    /**
     * Retouner l'angle en radian.
     */
    public double toRadian() {
        return Math.toRadians(getValue());
    }

    @Override
    public void setValue(double v) {
        // Negative values down to just above -720 are brought into range by adding 360, so -30
        // becomes 330. Lower values give 0 and mark the angle invalid. The final modulo folds 360
        // to 0 and 725 to 5.
        value = v;

        if (value < 0) {
            if (value > -720)
                while (value < 0)
                    value += 360;
            else {
                value = 0;
                valid = false;
            }
        }

        value %= 360;
    }

    /**
     * Set la valeur de l'angle à partir d'une chaine. Le cas où l'angle est une
     * chaine de plusieurs entiers séparés par '.' est gérée. Si une lettre(parmi
     * L et R) se trouve devant ou derrière cette chaine, prendre la lettre comme
     * le côté de l'angle.
     */
    @Override
    public void set(String s) {
        String valueAsString;
        boolean isLeftTag;

        // The number must have at least two digits, with an optional dot between them, such as
        // "045R" or "12.5L".
        if (s.matches("[LR]\\d+\\.?\\d+") || s.matches("\\d+\\.?\\d+[LR]")) {
            String[] fields = s.split("[LR]");

            // "L045" splits into ["", "045"] and "045L" into ["045"], so the number is the last
            // field.
            valueAsString = fields[fields.length - 1];

            // Splitting on the number gives ["", "L"] for "045L" and ["L"] for "L045", so the
            // letter is the last field.
            String[] leftTag = s.split("\\d+\\.?\\d+");

            if (leftTag[leftTag.length - 1].equalsIgnoreCase("L"))
                isLeftTag = true;
            else
                isLeftTag = false;
        } else {
            valueAsString = s;
            isLeftTag = false;
        }

        super.set(valueAsString);

        // A left-side angle is mirrored, so 30 L is stored as 330. The value is written directly,
        // without setValue.
        if (isLeftTag)
            this.value = 360 - this.value;
    }

    /**
     * retourner l'angle. La valeur est entre [0, 360[.
     */
    @Override
    public double getValue() {
        return value;
    }

    /**
     * Set l'angle en degrés. La valeur doit être entre [0, 360].
     */
    public void setValueInDegree(double v) {
        setValue(v);
    }

    /**
     * Set l'angle en radian.
     */
    public void setValueInRadian(double v) {
        setValue(Math.toDegrees(v));
    }

    /**
     * Converir l'angle au format NMEA. La forme exemple est xxx.x suivie du
     * côté de l'angle (L ou R).
     */
    public String toNMEAString() {
        String res;

        // Values above 180 are written as their mirror with L, so 330 gives "030.0,L". Values up
        // to and including 180 are written with R. %05.1f pads to five characters.
        if (value > 180)
            res = String.format(Locale.US, "%05.1f,L", 360 - value);
        else
            res = String.format(Locale.US, "%05.1f,R", value);

        return res;
    }

    public boolean isLeft() {
        // Exactly 180 counts as the right side.
        return value > 180 && value < 360;
    }

    public double changeSide() {
        // Mirrors across 0: 30 becomes 330, and setValue folds 360 back to 0.
        setValue(360 - value);
        return getValue();
    }

    public double cos() {
        // Rounding to 10 decimals makes cos(90°) return 0 instead of about 6e-17.
        return Data.round(Math.cos(this.toRadian()), 10);
    }

    public double sin() {
        return Data.round(Math.sin(this.toRadian()), 10);
    }

    public static Angle createFromRadian(double r) {
        return new Angle(Math.toDegrees(r));
    }

    public void setOrigin(AngleOrigin origin) {
        this.origin = origin;
    }

    public AngleOrigin getOrigin() {
        return origin;
    }

    @Override
    public Angle clone() {
        // Going through this constructor carries the validity flag across. The unit is also
        // copied.
        Angle res = new Angle(value, valid);
        res.origin = origin;
        res.unit = unit;
        return res;
    }

    /**
     * Retourner la valeur en radian.
     *
     * @param angleInDegrees la valeur en degrées.
     */
    public static double toRadian(double angleInDegrees) {
        return Math.toRadians(angleInDegrees);
    }

    public Angle minus(Angle a) {
        // The result is wrapped by setValue, so 10 minus 30 gives 340.
        return new Angle(value - a.value);
    }

    public Angle plus(Angle a) {
        return new Angle(value + a.value);
    }

    /**
     * Unlike the instance method, the result is not wrapped, so 0 gives 360.
     */
    public static double changeSide(double angle) {
        return 360 - angle;
    }

    public enum AngleOrigin {
        NONE, RELATIVE, MAGNETIC, GEOGRAPHIC, HYBRID;
    }
}
