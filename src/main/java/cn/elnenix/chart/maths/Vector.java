package cn.elnenix.chart.maths;

/**
 * un vecteur comprenant la vitesse et le gisement.
 *
 */
public class Vector {

    /**
     * vitesse
     */
    protected Speed speed;
    /**
     * angle
     */
    protected Angle angle;

    public Vector() {
        speed = new Speed(0);
        angle = new Angle(0);
    }

    /**
     * @param speed la vitesse en noeuds
     * @param angle l'angle du vecteur en degré
     */
    public Vector(Speed speed, Angle angle) {
        this.speed = speed;
        this.angle = angle;
    }

    /**
     * @param speed la vitesse en noeuds
     * @param angle l'angle du vecteur en degré
     */
    public Vector(double speed, double angle) {
        this.speed = new Speed(speed);
        this.angle = new Angle(angle);
    }

    public static Vector createFromUV(double u, double v) {
        double speed = Math.sqrt(Math.pow(u, 2) + Math.pow(v, 2));
        double atan;

        // The angle is a bearing measured from +v toward +u, hence atan(u/v). If u and v are both
        // 0, it falls to 270° with speed 0.
        if (v != 0)
            atan = Math.atan(u / v);
        else {
            // vecteur horizontal: 90° vers les u positifs, 270° sinon
            if (u > 0)
                atan = Math.PI / 2;
            else
                atan = -Math.PI / 2;
        }
        // atan only covers -90° to 90°, so vectors pointing to negative v get 180° added. Example:
        // u = -1, v = -1 gives 45 + 180 = 225°.
        double d = v < 0 ? atan + Math.PI : atan;

        return new Vector(speed, Math.toDegrees(d));
    }

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public Angle getAngle() {
        return angle;
    }

    public void setAngle(Angle angle) {
        this.angle = angle;
    }

    /**
     * @param angle en degrés
     * @param speed en noeuds
     */
    public void setVectorAngleSpeed(double angle, double speed) {
        // Changes the existing Speed and Angle objects in place, so everything sharing them sees
        // the new values. The overload below replaces the references instead.
        this.angle.setValue(angle);
        this.speed.setValue(speed);
    }

    public void setVectorAngleSpeed(Angle angle, Speed speed) {
        this.angle = angle;
        this.speed = speed;
    }

    public void setValid(boolean valid) {
        this.angle.setValid(valid);
        this.speed.setValid(valid);
    }

    /**
     * @return true si le gisement et la vitesse sont valides.
     */
    public boolean isValid() {
        return this.angle.isValid() && this.speed.isValid();
    }

    @Override
    public String toString() {
        return angle.toString() + "," + speed.toString();
    }

    /**
     * Soustraire les composantes d'un autre vecteur de ce vecteur et créer un
     * nouveau vecteur.
     *
     * @return le vecteur résultant.
     */
    public Vector substract(Vector v) {
        // The result is built from new Speed and Angle objects and does not carry over the
        // validity of either operand.
        return Vector.createFromUV(getU() - v.getU(), getV() - v.getV());
    }

    // conversion de la vitesse et du gisement vers les composants cartésiennes.

    /**
     * @return u, la composante en "x" si le vecteur est projeté sur (xOy).
     */
    public double getU() {
        // Bearing convention: 0° points along +v and 90° along +u. For example, 10 knots at 90°
        // gives u = 10 and v of about 0.
        return speed.value * Math.sin(angle.toRadian());
    }

    /**
     * @return v, la composante en "y" si le vecteur est projeté sur (xOy).
     */
    public double getV() {
        return speed.value * Math.cos(angle.toRadian());
    }

}
