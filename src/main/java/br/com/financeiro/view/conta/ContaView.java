/*
 * Modal dialog listing every account returned by ContaDAO in a read-only, sortable table. The rows
 * are loaded once, in the constructor. changeView switches the dialog to picking mode, after which
 * the Selecionar button and a double click both go to selecionar; here that method only checks
 * that a row is selected and then closes. Because the dialog is modal, changeView must be called
 * before setVisible.
 */
package br.com.financeiro.view.conta;

import br.com.biblioteca.BibliotecaComponents;
import br.com.financeiro.infra.beans.Conta;
import br.com.financeiro.infra.dao.ContaDAO;
import br.com.systech.view.gui.Main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Lista das contas financeiras. Depois de changeView, vira uma seleção: o botão Selecionar e o
 * clique duplo chamam selecionar().
 */
public class ContaView extends JDialog {

    /**
     * Protected so that screens extending this one can read the chosen row. The index it reports
     * is a view index, which differs from the model index once the user sorts.
     */
    protected JTable tabela;
    private JScrollPane jScrollPane1;
    private JButton selecionar;
    private JButton fechar;
    /**
     * False until changeView runs; while it is false, a double click does nothing.
     */
    private boolean modoSelecao;

    public ContaView(Main main) {
        super(main, true);
        initComponents();
        carregarDados();
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tabela = new JTable();
        selecionar = new JButton();
        fechar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Contas");

        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Clicking a header sorts the rows, so a selected row index must go through
        // convertRowIndexToModel before the model is read.
        tabela.setAutoCreateRowSorter(true);
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Both conditions are needed: single clicks only select, and outside picking mode
                // double clicks are ignored.
                if (evt.getClickCount() == 2 && modoSelecao) {
                    selecionar();
                }
            }
        });
        jScrollPane1.setViewportView(tabela);

        selecionar.setText("Selecionar");
        // Hidden until changeView, so the plain list shows only Fechar.
        selecionar.setVisible(false);
        selecionar.addActionListener(evt -> selecionar());

        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(selecionar)
                        .addComponent(fechar)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(selecionar)
                        .addComponent(fechar)));
        pack();
        setLocationRelativeTo(null);
    }

    private void carregarDados() {
        // No cell is editable, so a double click reaches the mouse listener as a selection and
        // does not open a cell editor.
        DefaultTableModel model = new DefaultTableModel(new Object[]{"Código", "Descrição", "Tipo"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // A new DAO is created for each load. The columns are code, description and type, in the
        // same order as the header array.
        for (Conta conta : new ContaDAO().listar()) {
            model.addRow(new Object[]{conta.getCodigo(), conta.getDescricao(), conta.getTipo()});
        }
        tabela.setModel(model);
    }

    /**
     * Mostra o botão Selecionar e liga o clique duplo a selecionar().
     */
    public void changeView() {
        modoSelecao = true;
        selecionar.setVisible(true);
        setTitle("Selecionar conta");
    }

    /**
     * As telas que escolhem uma conta sobrescrevem este método; aqui a seleção só fecha a lista.
     */
    public void selecionar() {
        // -1 means no row is selected; the dialog then stays open and shows an alert.
        if (tabela.getSelectedRow() == -1) {
            BibliotecaComponents.alert(this, "Por favor, selecione um registro!");
        } else {
            dispose();
        }
    }
}
