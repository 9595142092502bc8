package cn.elnenix.chart.maths;

import java.nio.Buffer;
import java.nio.DoubleBuffer;

/**
 * La classe a pour but d'optimiser l'affichage du cap, site sur un onglet qui
 * seront décritou affich´sur l'utilisateur. On observe donc une moyennes sur n valeurs
 * Les données sont enregistrées dans un Buffer mis à jour à mesure que des
 * valeurs sont ajoutées.
 *
 */
public class MeanValue {
    static final int MAX_NUMBER_OF_CHAR = 100;

    private DoubleBuffer buffer;

    public MeanValue(int n) {
        // The buffer starts filled with zeros, so until n values have been set the mean includes
        // zeros. With n = 3 and one value of 6, the mean is 2.
        buffer = DoubleBuffer.allocate(n);
    }

    /**
     * Obtenir la valeur de la moyenne d'après les valeurs enregistrées dans le
     * Buffer.
     *
     * @return la valeur des données
     */
    public double getValue() {
        // Divides by limit, not by the number of values set. With n = 0 the result is 0/0, which
        // is NaN.
        int n = buffer.limit();
        double res = 0;

        for (int i = 0; i < n; i++) {
            // Reads the backing array from index 0 up to the limit, whatever the current position
            // is.
            res += buffer.array()[i];
        }

        return res / n;
    }

    /**
     * Rajouter une valeur dans le Buffer. Si le position du Buffer est au
     * maximum (la valeur enregistrée dans 'limit'), le position revient au
     * début d'une manière que les vieilles valeurs soient remplacées par les
     * nouvelles valeurs.
     *
     * @param v la valeur nouvelle
     */
    public void setValue(double v) {
        // When the buffer is full, writing starts again at index 0, so the oldest value is
        // overwritten first.
        if (buffer.position() >= buffer.limit())
            ((Buffer) buffer).rewind();
        buffer.put(v);
    }

    /**
     * "Clean" le buffer. Ne veut pas dire qu'on efface le buffer, juste que le
     * position revient à 0.
     */
    public void clear() {
        ((Buffer) buffer).clear();
    }

    /**
     * Set 'n'. Une nouvelle moyenne avec n valeurs au maximum se fait après
     * cette fonction. Si n est plus grand que le limit, ou n est négatif, ne
     * rien faire.
     *
     * @param n la nouvelle valeur de 'n'.
     */
    public void setN(int n) {
        // The limit can only shrink here. Buffer.clear() resets the limit to the full capacity,
        // which also restores n. The casts to Buffer make these calls link to the Buffer methods,
        // which exist on every Java version.
        if (n >= 0 & n <= buffer.limit())
            ((Buffer) buffer).limit(n);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * Retourner le nombre de valeurs moyennées.
     *
     * @return le 'n' (limit du Buffer)
     */
    public int getN() {
        return buffer.limit();
    }
}
