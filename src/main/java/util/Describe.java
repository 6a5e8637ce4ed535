package util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Décrit un essai : sa signature, son type et ses dépendances.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Describe {
    /**
     * L'explication de l'échec qui va être affichée à l'utilisateur.
     * Il peut s'agir d'une description complète de l'erreur
     * @return la description de l'échec.
     */
    String value() default "";

    /**
     * Le type d'essai effectué.
     * Il s'agit bien du "Type" et non de l'"exec".
     * @return le type de l'essai
     */
    Type type();

    /**
     * La "signature" de l'échec qui va être affichée à l'utilisateur.
     * Il s'agit en général de la méthode ou du constructeur avec la listes
     * des types des arguments.
     * @return la signature de l'échec.
     */
    String signature();

    /**
     * Le degré de portée d'un {@link Exec}
     * @return le degré de portée d'un {@link Exec}
     */
    Exec execType() default Exec.ALL;

    /**
     * La classe visée pour l'application de l'
     * {@link #execType() execType}
     * @return La classe visée pour l'application de l'
     * {@link #execType() execType}
     */
    Class<?> execClass() default Object.class;

    /**
     * La liste des noms des essais dont celui-ci dépend.
     * @return La liste des noms des essais dont celui-ci dépend.
     */
    String[] depends() default {};

    /**
     * Le type de l'<code>exec</code>.
     * Dictionaire :
     * <ul>
     *     <li><b>{@link #ALL}</b> :
     *      tous les types de la classe.</li>
     *     <li><b>{@link #ME}</b> :
     *      juste la classe <code>execClass</code></li>
     *     <li><b>{@link #SUB}</b> :
     *      toutes les sous-classes de <code>execClass</code></li>
     * </ul>
     */
    enum Exec {
        /**
         * Tous les types de la classe.
         */
        ALL,
        /**
         * Juste la classe <code>execClass</code>.
         */
        ME,
        /**
         * Toutes les sous-classes de <code>execClass</code>.
         */
        SUB
    }

    /**
     * Les types d'essais possibles :
     * <ul>
     *     <li><b>{@link #PRE}</b> :
     *      pour les conditions d'entrée d'une méthode</li>
     *     <li><b>{@link #POST}</b> :
     *     pour les conditions
     *     de sortie d'une méthode (effets de bords)</li>
     *     <li><b>{@link #INV}</b> :
     *      pour les conditions globales au type (invariants)</li>
     *     <li><b>{@link #SCNR}</b> :
     *     pour les scénarios (séquences de commandes)</li>
     *     <li><b>{@link #CTRL}</b> :
     *      tests unitaires "classiques"
     *     (essais "boîtes blanches")</li>
     *     <li><b>{@link #OBS}</b> :
     *     tests de "boîtes noires"</li>
     *     <li><b>{@link #LST}</b> :
     *     tests contre-collections. Il s'agit des
     *     tests de longueurs
     *     <code>L = n1, n2…</code>racontant <code>L</code> listes
     *</ul>
     */
    enum Type {
        /**
         *Pour les conditions d'entrée d'une méthode.
         */
        PRE,
        /**
         * Pour les conditions de sortie d'une méthode (effets de bords).
         */
        POST,
        /**
         * Pour les conditions communes au type.
         */
        INV,
        /**
         * Pour les scénarios (séquences de commandes).
         */
        SCNR,
        /**
         * Tests unitaires "classiques" (essais "boîtes blanches").
         */
        CTRL,
        /**
         * Tests de "boîtes noires".
         */
        OBS,
        /**
         * Tests contre-collections :
         * tests de longueurs
         * <code>L = n1, n2…</code>racontant <code>L</code> listes.
         */
        LST,
    }
}
