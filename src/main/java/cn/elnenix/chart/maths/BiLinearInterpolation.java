package cn.elnenix.chart.maths;

/**
 * Interpolation bilinéaire.
 *
 */
public class BiLinearInterpolation {

    /**
     * constructeur.
     *
     * @param f           les valeurs de la fonction.
     * @param firstArray  le premier tableau d'abscisse de la fonction.
     * @param secondArray le deuxième tableau d'abscisse de cette fonction.
     */
    public BiLinearInterpolation(double[] f, double[] firstArray, double[] secondArray) {
    }

    /**
     * @param x la valeur de x
     * @param y la valeur de y
     * @return toujours 0.
     */
    public double getResult(double x, double y) {
        // Neither x, y nor the arrays given to the constructor have any effect on the result.
        return 0;
    }
}
