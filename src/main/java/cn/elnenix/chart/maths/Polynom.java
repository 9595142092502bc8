package cn.elnenix.chart.maths;

import Jama.Matrix;

/**
 * <p>
 * Calculer les coefficients d'un polynôme de ordre max 9.*
 * <p>
 * Pour faire le calcul, on crée une matrice m à n lignes et k colonnes à
 * partir des données d'entrée. Une valeur de k est une puissance de la donnée
 * qui est toujours au même indice que k. Par la suite, on résout l'équation
 * mx=b où b matrice colonne conteneant les valeurs y des points.
 *
 */
public class Polynom implements I_Polynom {

    /**
     * les abscisses.
     */
    private double[] arrayX;
    /**
     * les ordonnées.
     */
    private double[] arrayF;
    private double[] coeffs;

    /**
     * max order + 1.
     */
    private int nbCoeff;

    /**
     * si ordre est égal à -1, c'est que les données sont non valables.
     */
    private int order;

    /**
     * créer un polynôme.
     *
     * @param fxy les ordonnées de la fonction
     * @param xs  les abscisses.
     */
    public Polynom(double[] fxy, double[] xs) {
        // The copies keep later changes to the caller's arrays from affecting the fit.
        this.arrayX = xs.clone();
        this.arrayF = fxy.clone();
        int nbPoints = arrayX.length;
        // Cette valeur est réevaluée après
        this.order = 9;
        // Cette valeur est réevaluée après
        this.nbCoeff = order + 1;

        // Example: 5 points end at order 4 with 5 coefficients, and 10 or more points keep order 9
        // with 10. With no points, order becomes -1, nbCoeff becomes 0, and coeffs stays null.
        while (nbPoints < nbCoeff) {
            order--;
            nbCoeff = order + 1;
        }

        // works only for order >= 0
        if (order >= 0) {

            Matrix m = new Matrix(nbPoints, nbCoeff);
            // calculation part
            // remplir m
            for (int i = 0; i < nbPoints; i++) {
                double x = arrayX[i];

                for (int j = 0; j < nbCoeff; j++) {
                    // Row i holds 1, x, x², and so on for x = arrayX[i].
                    m.set(i, j, Math.pow(x, j));
                }//fin inner for
            }//fin outer for

            Matrix bmat = new Matrix(nbPoints, 1);

            for (int i = 0; i < nbPoints; i++) {
                bmat.set(i, 0, arrayF[i]);
            }

            // Jama solves exactly when the matrix is square and by least squares otherwise.
            // Repeated abscissas can make it singular or rank deficient, and Jama then throws a
            // RuntimeException.
            Matrix mc = m.solve(bmat);
            // The result is a single column, so its packed copy lists the coefficients from the
            // constant term upward.
            coeffs = mc.getRowPackedCopy();
        }//fin if
    }

    public Polynom() {
    }

    /**
     * Retourner les coefficients.
     *
     * @return le tableau des coeffs.
     */
    @Override
    public double[] getCoeffs() {
        return coeffs;
    }

    /**
     * Retourner les valeurs des erreurs du surjustement.
     *
     * @return un tableau des valeurs des erreurs selon leurs abscisses.
     */
    public double[] getErrors() {
        double[] res = new double[this.arrayF.length];

        for (int i = 0; i < this.arrayX.length; i++) {
            // Each error is the observed value minus the fitted value.
            res[i] = this.arrayF[i] - this.getValue(this.arrayX[i]);
        }

        return res;
    }

    /**
     * Retourner la valeur de la fonction selon x.
     *
     * @param x la valeur de l'abscisse
     * @return la valeur de la fonction en x.
     */
    public double getValue(double x) {
        double res = 0;

        // With nbCoeff 0 the loop never runs and the result is 0.
        for (int j = 0; j < nbCoeff; j++) {
            res += coeffs[j] * Math.pow(x, j);
        }

        return res;
    }

    /**
     * Retourner l'ordre du polynôme.
     *
     * @return l'ordre du polynôme.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Retourner l'erreur maximale.
     *
     * @return l'erreur maximale du polynôme.
     */
    public double getMaxError() {
        // Takes the largest signed error, not the largest absolute one. With no points the result
        // stays -Double.MAX_VALUE.
        double res = -Double.MAX_VALUE;

        for (double d : getErrors()) {
            res = Math.max(res, d);
        }

        return res;
    }

    @Override
    public void setCoeffs(double[] c) {
        // The caller's array is kept as is, not copied, and the order follows its length.
        coeffs = c;
        nbCoeff = c.length;
        order = nbCoeff - 1;
    }

    public static Polynom setData(double[] f, double[] x) {
        return new Polynom(f, x);
    }

}
