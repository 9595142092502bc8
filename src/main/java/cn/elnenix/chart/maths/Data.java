package cn.elnenix.chart.maths;

import java.util.Locale;

/**
 * Classe générique pour les grandeurs physiques. Etend class {@link Number} en
 * ce qui concerne la compatibilité.
 * <p>
 * Une grandeur peut être valide ou non si on ne connait pas la grandeur.
 *
 */

public class Data extends Number {

    /**
     * nombre stocké
     */
    protected double value;

    /**
     * unité du nombre
     */
    protected String unit;

    /**
     * si le nombre est valide
     */
    protected boolean valid = true;
    protected long age;

    /**
     * construit un Data vide. La valeur est mise à 0 et
     * l'unité est mise "".
     */
    public Data() {
        value = 0;
        unit = "";
    }

    /**
     * créer le Data à partir d'un nombre et son unité.
     *
     * @param v     le nombre en double
     * @param aUnit l'unité du nombre
     */
    public Data(double v, String aUnit) {
        // setValue can be overridden, so a subclass such as Angle normalises the value here. This
        // happens before the subclass's own field initialisers run.
        setValue(v);
        unit = aUnit;
    }

    public Data(double v, String aUnit, boolean isValid) {
        this(v, aUnit);
        unit = aUnit;
        valid = isValid;
    }

    /**
     * This constructor leaves unit null, whereas the no-argument constructor sets it to "".
     */
    public Data(double v, boolean isValid) {
        value = v;
        valid = isValid;
    }

    /**
     * Set la valeur du nombre.
     *
     * @param v le nombre
     */
    public void setValue(double v) {
        value = v;
    }

    /**
     * Set la valeur du nombre à partir d'une chaine représentant le nombre. Si
     * la chaine ne représente pas un double, la valeur est mise à 0.
     *
     * @param s la chaine représentant le nombre.
     */
    public void set(String s) {
        try {
            // A successful parse makes the value valid again, and a failed one sets it to 0 and
            // marks it invalid. A null string throws NullPointerException, which is not caught.
            value = Double.parseDouble(s);
            valid = true;
        } catch (NumberFormatException e) {
            value = 0;
            valid = false;
        }
    }

    /**
     * @return valeur du nombre
     */
    public double getValue() {
        return value;
    }

    /**
     * @return valeur du nombre en entier.
     */
    public int asInt() {
        // Math.rint rounds ties to even, so 2.5 gives 2 and 3.5 gives 4.
        return (int) round(value, 0);
    }

    /**
     * @return unité du nombre
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Tester si deux valeurs sont égales après l'arrondi au nombre de décimals.
     *
     * @param v1      le premier nombre à comparer.
     * @param v2      le deuxiéme nombre à comparer.
     * @param decimal nombre de décimals pour l'arrondi.
     * @return true où v1 et v2 sont égaux.
     */
    public static boolean equals(double v1, double v2, int decimal) {
        // Compares after rounding, so equals(1.004, 1.001, 2) is true.
        return round(v1, decimal) == round(v2, decimal);
    }

    /**
     * Arrondir un nombre à x décimales.
     *
     * @param digitNumber nombre de décimals après la virgule.
     * @return valeur arrondie.
     */
    public double round(int digitNumber) {
        double x = Math.pow(10, digitNumber);
        // Example with 2 digits: 1.2345 becomes 123.45, then 123.0, then 1.23. Ties go to the even
        // neighbour.
        return Math.rint(value * x) / x;
    }

    /**
     * Arrondir un nombre à x décimales.
     *
     * @param v           le nombre à arrondir.
     * @param digitNumber le nombre de décimales après arrondi.
     * @return valeur arrondie.
     */
    public static double round(double v, int digitNumber) {
        double x = Math.pow(10, digitNumber);
        return Math.rint(v * x) / x;
    }

    /**
     * Arrondir un nombre à x décimales.
     *
     * @param v           le nombre à arrondir.
     * @param digitNumber le nombre de décimales après arrondi.
     * @return valeur arrondie.
     */
    public static float round(float v, int digitNumber) {
        float x = (float) Math.pow(10, digitNumber);
        return ((float) Math.rint(v * x)) / x;
    }

    /**
     * Arrondir un nombre au multiple de 'step'. La partie décimale du nombre
     * est enlevée. La valeure arrondie est le multiple de 'step' plus petit que
     * le nombre.
     * <p>
     * Exemple: 147 -> 120 où 'step' = 30; -3 -> -5 où 'step' = 5.
     *
     * @return valeure arrondie
     */
    public double floorStep(int step) {
        // A step of 0 is treated as 1. The value is rounded to an integer first, so 147.6 becomes
        // 148 and gives 120 with step 30. -3 gives -5 with step 5, and exact multiples stay
        // unchanged.
        if (step == 0)
            step = 1;
        return Math.floor(round(value, 0) / step) * step;
    }

    /**
     * @param v    valeure à arrondir
     * @param step nombre de pas dans l'arrondi
     * @return le multiple de 'step' plus petit que le nombre.
     * @see #floorStep(int)
     */
    public static double floorStep(double v, int step) {
        if (step == 0)
            step = 1;
        return Math.floor(round(v, 0) / step) * step;
    }

    /**
     * Arrondir un nombre au multiple de 'step'. La partie décimale du nombre
     * est enlevée. La valeure arrondie est le multiple de 'step' plus grand que
     * le nombre.
     *
     * @return la valeure arrondie
     */
    public double ceilingStep(int step) {
        if (step == 0)
            step = 1;
        // Example: 147 with step 30 gives 150. A step of 0 is treated as 1.
        return Math.ceil(round(value, 0) / step) * step;
    }

    /**
     * @param step pas dans l'arrondissement
     * @param v    le nombre à arrondir
     * @return le multiple de 'step' plus grand que le nombre.
     * @see #ceilingStep(int)
     */
    public static double ceilingStep(double v, int step) {
        if (step == 0)
            step = 1;
        return Math.ceil(round(v, 0) / step) * step;
    }

    /**
     * Addition de deux {@link Data}. La validité est déterminée par la validité
     * de deux instances et l'égalité de leur unit.
     *
     * @param d le {@link Data} ajouté à l'instance
     * @return le nouveau {@link Data}.
     */
    public Data addTo(Data d) {
        Data res = new Data(value + d.value, unit);
        // The result keeps this instance's unit. It is valid only if both operands are valid and
        // their units match, ignoring case.
        res.setValid(this.isValid() && d.isValid() && unit.equalsIgnoreCase(d.getUnit()));
        return res;
    }

    @Override
    public String toString() {
        // Locale.US keeps the dot as decimal separator whatever the device locale.
        return String.format(Locale.US, "%.02f %s", getValue(), getUnit());
    }

    /**
     * Convertir une instance de la classe en chaine de caractère par le format
     * d'expression de la chaine décrit en Java.
     *
     * @param format format d'expression de la chaine
     * @return la représentation en chaine de caractère
     * @see java.util.Formatter
     */
    public String toString(String format) {
        // The format has to consume the value as its only argument, because the unit is appended
        // as a further %s.
        return String.format(Locale.US, format + " %s", getValue(), getUnit());
    }

    public String toFullString() {
        return String.format(Locale.US, "%f %s (valid: %B)", getValue(), getUnit(), isValid());
    }

    /**
     * Retourner la valeur en double.
     *
     * @return valeur en double
     */
    @Override
    public double doubleValue() {
        return value;
    }

    /**
     * Retourner la valeur en float.
     *
     * @return valeur en float
     */
    @Override
    public float floatValue() {
        return ((Double) value).floatValue();
    }

    /**
     * Retourner la valeur en entier.
     *
     * @return valeur en entier
     */
    @Override
    public int intValue() {
        // Truncates toward zero, so 2.7 gives 2 here, while asInt gives 3.
        return ((Double) value).intValue();
    }

    /**
     * Retourner la valeur en long.
     *
     * @return valeur en long
     */
    @Override
    public long longValue() {
        return ((Double) value).longValue();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public Data clone() {
        // The age is not copied to the clone.
        return new Data(value, unit, valid);
    }

    public void setUnit(String u) {
        unit = u;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long a) {
        age = a;
    }

}
