/*
 * Main window of the desktop application. The constructor loads the current user and the main
 * company through their DAOs before building the menu bar, an empty content panel and a status
 * line that names both. The Sales menu opens one shared list view of quotes and orders, which
 * other windows reach back through the getters and release through closeOrcamentoPedidoView. main
 * sets the Brazilian locale and builds the window on the Swing event thread.
 */
package br.com.systech.view.gui;

import br.com.biblioteca.BibliotecaComponents;
import br.com.op.view.OrcamentoPedidoView;
import br.com.systech.classes.beans.Empresa;
import br.com.systech.classes.beans.Usuario;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.dao.AjusteDAO;
import br.com.systech.classes.dao.EmpresaDAO;
import br.com.systech.classes.dao.UsuarioDAO;

import java.awt.Dimension;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Janela principal do sistema. O usuário e a empresa principal vêm dos códigos usuario.codigo e
 * empresa.codigo do config.properties.
 */
public class Main extends JFrame {

    private final Usuario usuario;
    private final Empresa empresaPrincipal;
    /**
     * A single instance created with the window and handed out to other windows through
     * getAjusteDAO.
     */
    private final AjusteDAO ajusteDAO;

    /**
     * Null until the menu is first used, and set back to null by closeOrcamentoPedidoView.
     */
    private OrcamentoPedidoView orcamentoPedidoView;

    private JMenuBar menuBar;
    private JMenu menuVendas;
    private JMenuItem menuOrcamentoPedido;
    private JPanel painel;
    private JLabel status;

    public Main() {
        ajusteDAO = new AjusteDAO();
        // Either lookup may give null; the title and the status line both fall back to empty text
        // in that case.
        usuario = new UsuarioDAO().get(ConexaoBanco.getPropriedade("usuario.codigo", "1"));
        empresaPrincipal = new EmpresaDAO().get(ConexaoBanco.getPropriedade("empresa.codigo", "1"));
        // Must run after the lookups, because the title and the status line read the user and the
        // company.
        initComponents();
    }

    private void initComponents() {
        menuBar = new JMenuBar();
        menuVendas = new JMenu();
        menuOrcamentoPedido = new JMenuItem();
        painel = new JPanel();
        status = new JLabel();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Gestão Comercial - " + (empresaPrincipal == null ? "" : empresaPrincipal.getNome_fantasia()));
        setMinimumSize(new Dimension(1024, 700));

        menuVendas.setText("Vendas");
        menuOrcamentoPedido.setText("Orçamentos e Pedidos");
        menuOrcamentoPedido.addActionListener(evt -> abrirOrcamentoPedidoView());
        menuVendas.add(menuOrcamentoPedido);
        menuBar.add(menuVendas);
        setJMenuBar(menuBar);

        status.setText("Usuário: " + (usuario == null ? "" : usuario.getNome())
                + "    Empresa: " + (empresaPrincipal == null ? "" : empresaPrincipal.getRazao_social()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel takes all spare width and height, and the status line sits at the bottom-left
        // below it with a container gap.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(painel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(status)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(painel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(status)
                .addContainerGap());

        BibliotecaComponents.setIcon(this);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Uma lista de orçamentos e pedidos aberta por vez.
     */
    private void abrirOrcamentoPedidoView() {
        // Reuses the open view, so repeated clicks only bring it back to the front instead of
        // opening a second list.
        if (orcamentoPedidoView == null) {
            orcamentoPedidoView = new OrcamentoPedidoView(this);
        }
        orcamentoPedidoView.setVisible(true);
        orcamentoPedidoView.toFront();
    }

    /**
     * Clearing the field makes the next menu click build a new view; without it the old instance
     * would be shown again.
     */
    public void closeOrcamentoPedidoView() {
        orcamentoPedidoView = null;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public Empresa getEmpresaPrincipal() {
        return empresaPrincipal;
    }

    public AjusteDAO getAjusteDAO() {
        return ajusteDAO;
    }

    public static void main(String[] args) {
        // As telas leem e escrevem valores no formato "1.234,56".
        Locale.setDefault(new Locale("pt", "BR"));
        // The window is created on the event dispatch thread, after the default locale is set.
        SwingUtilities.invokeLater(() -> new Main().setVisible(true));
    }
}
