package com.valvidex.fcc.service;

/**
 * Constants of the Glory FCC cash recycler.
 */
public interface FCCConst {

    /**
     * Texts of the device status codes (Status of a StatusChangeEvent, Code of
     * the status given by the status and reset answers), indexed by code.
     */
    String[] STATUS_STRING = {
        "Initialisation",                           // 0
        "Au repos",                                 // 1
        "Début de l'opération de change",           // 2
        "En attente de l'insertion d'argent",       // 3
        "Comptage en cours",                        // 4
        "Distribution en cours",                    // 5
        "En attente du retrait des espèces rejetées", // 6
        "En attente du retrait de la monnaie",      // 7
        "Réinitialisation en cours",                // 8
        "Annulation de l'opération de change",      // 9
        "Calcul de la monnaie à rendre",            // 10
        "Annulation du dépôt",                      // 11
        "Collecte en cours",                        // 12
        "Erreur",                                   // 13
        "Mise à jour du micrologiciel",             // 14
        "Lecture du journal",                       // 15
        "En attente du réapprovisionnement",        // 16
        "Comptage du réapprovisionnement",          // 17
        "Déverrouillage en cours",                  // 18
        "En attente de l'inventaire"                // 19
    };
}
