/*
 * Non-modal receipt dialog stating that an amount was received from a client on behalf of the main
 * company. The constructor reads the company from the main window and hands it, the client and the
 * amount text to initComponents, which fills one label per part of the receipt and stacks them in
 * a centred column with a close button.
 */
package br.com.systech.view.gui.recibo;

import br.com.biblioteca.BibliotecaComponents;
import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.beans.Empresa;
import br.com.systech.view.gui.Main;

import java.awt.Font;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Recibo de um valor recebido de um cliente, em nome da empresa principal.
 */
public class ReciboGUI extends JDialog {

    private JLabel empresa;
    private JLabel titulo;
    private JLabel texto;
    private JLabel data;
    private JLabel assinatura;
    private JButton fechar;

    /**
     * Main must have a main company and the client must not be null, since initComponents reads
     * fields of both without checks.
     */
    public ReciboGUI(Main main, Cliente cliente, String valor) {
        super(main, false);
        initComponents(main.getEmpresaPrincipal(), cliente, valor);
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
    }

    private void initComponents(Empresa empresaPrincipal, Cliente cliente, String valor) {
        empresa = new JLabel();
        titulo = new JLabel();
        texto = new JLabel();
        data = new JLabel();
        assinatura = new JLabel();
        fechar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Recibo");

        // Style 1 is bold and 0 is plain in java.awt.Font.
        empresa.setFont(new Font("Tahoma", 1, 14));
        empresa.setText(empresaPrincipal.getRazao_social() + " - CNPJ: " + empresaPrincipal.getCnpj());

        titulo.setFont(new Font("Tahoma", 1, 18));
        titulo.setHorizontalAlignment(SwingConstants.CENTER);
        titulo.setText("RECIBO");

        texto.setFont(new Font("Tahoma", 0, 14));
        // The amount is inserted as given, so the caller passes it already formatted.
        texto.setText("Recebi de " + cliente.getNome() + " a importância de R$ " + valor + ".");

        data.setFont(new Font("Tahoma", 0, 14));
        // Today's date with the month spelled out, in the default locale, which Main.main sets to
        // Brazilian Portuguese.
        data.setText(LocalDate.now().format(DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy")));

        // A blank line for a handwritten signature.
        assinatura.setText("______________________________________");

        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Every part is centred horizontally; the vertical group sets the order and gaps of 18 and
        // 36 between the blocks.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(empresa)
                .addComponent(titulo)
                .addComponent(texto)
                .addComponent(data)
                .addComponent(assinatura)
                .addComponent(fechar));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(empresa)
                .addGap(18)
                .addComponent(titulo)
                .addGap(18)
                .addComponent(texto)
                .addComponent(data)
                .addGap(36)
                .addComponent(assinatura)
                .addGap(18)
                .addComponent(fechar));
        pack();
        setLocationRelativeTo(null);
    }
}
