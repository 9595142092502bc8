package cn.elnenix.chart.maths;

/**
 * une fonction polynomiale.
 *
 */
public interface I_Polynom {

    /**
     * Retourner les valeurs des coefficients du polynôme
     *
     */
    public double[] getCoeffs();

    /**
     * Retourner les valeurs des erreurs du polynôme
     *
     */
    public double[] getErrors();

    /**
     * Retourner l'ordre du polynôme.
     *
     */
    public int getOrder();

    /**
     * Retourner l'erreur maximale du polynôme
     *
     */
    public double getMaxError();

    /**
     * Modifier les valeurs des coefficients et l'ordre du polynôme.
     *
     * @param c les coefficients du nouveau polynôme.
     */
    public void setCoeffs(double c[]);

}
