/*
 * Top-level window for fiscal documents. It keeps the Main window it was created with, so child
 * dialogs such as NFeGUI can reach the company through getMain.
 */
package br.com.nfe.view.gui;

import br.com.systech.view.gui.Main;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Janela dos documentos fiscais, dona das telas de emissão.
 */
public class DocumentoView extends JFrame {

    private final Main main;

    public DocumentoView(Main main) {
        this.main = main;
        setTitle("Documentos fiscais");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public Main getMain() {
        return main;
    }
}
