/*
 * Modal editor for one orcamento/pedido, covering general data, items and totals, saved through
 * DAOs shared with the OrcamentoPedidoView that opens it. The constructor runs four steps in a
 * fixed order: DAOs, components, models and listeners, then field filling. Any change to the items
 * or to frete, descontos or parcelas calls calcularTotais, which writes the totals to the labels
 * and into the bean passed in, so that bean changes as the user types. confirmar validates the
 * input, copies the screen into the bean, inserts or updates it, rewrites its items, reloads the
 * parent list and closes.
 */
package br.com.op.view;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.financeiro.infra.beans.TipoPagamento;
import br.com.financeiro.infra.comboxmodel.ClienteFornecedorBoxModel;
import br.com.financeiro.infra.comboxmodel.ListaBoxModel;
import br.com.financeiro.infra.comboxmodel.TipoPagamentoComboBoxModel;
import br.com.financeiro.infra.dao.TipoPagamentoDAO;
import br.com.op.infra.beans.OrcamentoPedido;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.op.infra.beans.TipoOrcamentoPedido;
import br.com.op.infra.dao.OrcamentoPedidoDAO;
import br.com.op.infra.dao.OrcamentoPedidoItemDAO;
import br.com.op.infra.tablemodel.OrcamentoPedidoItemTableModel;
import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.beans.Produto;
import br.com.systech.classes.dao.ClienteDAO;
import br.com.systech.classes.dao.ProdutoDAO;
import br.com.systech.classes.dao.ProdutoEstoqueDAO;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import com.toedter.calendar.JDateChooser;

/**
 * Editor de um orçamento/pedido: dados gerais, itens e totais. Aberto pela OrcamentoPedidoView em
 * novo() (alterar = false) e em alterar()/duplicar() (alterar = true).
 */
public class OrcamentoPedidoGUI extends JDialog {

    /**
     * Supplies the shared order DAOs, the Main window (company and user) and carregarDados, which
     * is called after a save.
     */
    private final OrcamentoPedidoView parent;
    /**
     * Edited in place by calcularTotais and confirmar; on save, this same object is passed to the
     * DAOs.
     */
    private final OrcamentoPedido orcamentoPedido;
    /**
     * When true, the fields and items are loaded from the bean and a save goes through alterar.
     * When false, the form starts blank and a save creates a new document.
     */
    private final boolean alterar;

    /**
     * These three are created per dialog in initComponentsDAO, while the two order DAOs are taken
     * from the parent.
     */
    private ClienteDAO clienteDAO;
    private ProdutoDAO produtoDAO;
    private TipoPagamentoDAO tipoPagamentoDAO;
    private OrcamentoPedidoDAO orcamentoPedidoDAO;
    private OrcamentoPedidoItemDAO orcamentoPedidoItemDAO;

    /**
     * Combo and table models installed by setResources. They are null until then, so no earlier
     * step may use them.
     */
    private ClienteFornecedorBoxModel clienteBoxModel;
    private ClienteFornecedorBoxModel transportadorBoxModel;
    private TipoPagamentoComboBoxModel tipoPagamentoBoxModel;
    private ListaBoxModel<Produto> produtoBoxModel;
    /**
     * The only source of the items that are shown, summed into the totals and saved.
     */
    private OrcamentoPedidoItemTableModel itemTableModel;

    /**
     * Os DAOs vêm antes de setResources, que carrega os combos a partir deles; os campos só são
     * preenchidos depois que os modelos existem.
     */
    public OrcamentoPedidoGUI(OrcamentoPedidoView parent, OrcamentoPedido orcamentoPedido, boolean alterar) {
        super(parent, true);
        this.parent = parent;
        this.orcamentoPedido = orcamentoPedido;
        this.alterar = alterar;
        // parent is assigned before this call, because initComponentsDAO reads the order DAOs from
        // it.
        initComponentsDAO();
        initComponents();
        setResources();
        // Filling runs last, because its setText calls fire the document listeners, and those need
        // every model.
        preencherCamposTela();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any layout code refers to it. No model or totals
        // listener exists yet, so the texts set below trigger no calculation.
        painelDadosGerais = new JPanel();
        jLabel1 = new JLabel();
        data_emissao = new JDateChooser();
        jLabel2 = new JLabel();
        cliente = new JComboBox<>();
        jLabel3 = new JLabel();
        transportador = new JComboBox<>();
        jLabel4 = new JLabel();
        tipo_pagamento = new JComboBox<>();
        jLabel5 = new JLabel();
        parcelas = new JFormattedTextField();
        jLabel6 = new JLabel();
        valor_frete = new JFormattedTextField();
        jLabel7 = new JLabel();
        valor_descontos = new JFormattedTextField();
        painelItens = new JPanel();
        jLabel8 = new JLabel();
        produto = new JComboBox<>();
        jLabel9 = new JLabel();
        quantidade = new JFormattedTextField();
        adicionar = new JButton();
        remover = new JButton();
        jScrollPane1 = new JScrollPane();
        tabelaItens = new JTable();
        painelTotais = new JPanel();
        jLabel10 = new JLabel();
        valor_subtotal = new JLabel();
        jLabel11 = new JLabel();
        valor_total = new JLabel();
        jLabel12 = new JLabel();
        valor_parcelas = new JLabel();
        painelDadosAdicionais = new JPanel();
        jScrollPane2 = new JScrollPane();
        dados_adicionais = new JTextArea();
        confirmar = new JButton();
        fechar = new JButton();

        // Closing with the window button disposes the dialog without saving, the same as Fechar.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Orçamento / Pedido");

        painelDadosGerais.setBorder(BorderFactory.createTitledBorder(null, "Dados gerais", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12))); // NOI18N

        jLabel1.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel1.setText("Data de emissão");
        data_emissao.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel2.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel2.setText("Cliente");
        cliente.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel3.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel3.setText("Transportador");
        transportador.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel4.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel4.setText("Pagamento");
        tipo_pagamento.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel5.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel5.setText("Parcelas");
        // The pattern "0" shows whole numbers only; "1" is the default installment count read by
        // calcularTotais.
        parcelas.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0"))));
        parcelas.setText("1");
        parcelas.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel6.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel6.setText("Frete");
        // Freight and discount start at zero, shown with two decimals and digit grouping.
        valor_frete.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        valor_frete.setText("0,00");
        valor_frete.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel7.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel7.setText("Descontos");
        valor_descontos.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        valor_descontos.setText("0,00");
        valor_descontos.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        GroupLayout painelDadosGeraisLayout = new GroupLayout(painelDadosGerais);
        painelDadosGerais.setLayout(painelDadosGeraisLayout);
        // Four label/field rows on the left and three on the right, in columns separated by fixed
        // gaps of 18 and 30.
        painelDadosGeraisLayout.setHorizontalGroup(
                painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel4))
                                .addGap(18, 18, 18)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(data_emissao, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cliente, 0, 260, Short.MAX_VALUE)
                                        .addComponent(transportador, 0, 260, Short.MAX_VALUE)
                                        .addComponent(tipo_pagamento, 0, 260, Short.MAX_VALUE))
                                .addGap(30, 30, 30)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel6)
                                        .addComponent(jLabel7))
                                .addGap(18, 18, 18)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(parcelas, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(valor_frete, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(valor_descontos, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        // Each right-hand field shares a row with a left-hand one: parcelas with the date, frete
        // with the client and descontos with the carrier. The payment row stands alone.
        painelDadosGeraisLayout.setVerticalGroup(
                painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(jLabel1)
                                        .addComponent(data_emissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5)
                                        .addComponent(parcelas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(cliente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6)
                                        .addComponent(valor_frete, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(transportador, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel7)
                                        .addComponent(valor_descontos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel4)
                                        .addComponent(tipo_pagamento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The item panel holds the product picker, the quantity, the two buttons and the item
        // table.
        painelItens.setBorder(BorderFactory.createTitledBorder(null, "Itens", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12))); // NOI18N

        jLabel8.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel8.setText("Produto");
        produto.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        jLabel9.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel9.setText("Quantidade");
        // Default quantity for the next Adicionar; changing it does not affect rows already added.
        quantidade.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        quantidade.setText("1,00");
        quantidade.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        adicionar.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        adicionar.setText("Adicionar");
        adicionar.addActionListener(this::adicionarActionPerformed);

        remover.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        remover.setText("Remover");
        remover.addActionListener(this::removerActionPerformed);

        tabelaItens.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // Commits a cell being edited when the focus moves, e.g. to Confirmar.
        tabelaItens.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        jScrollPane1.setViewportView(tabelaItens);

        GroupLayout painelItensLayout = new GroupLayout(painelItens);
        painelItens.setLayout(painelItensLayout);
        // The table spans the full width; the picker row puts the product combo, which stretches,
        // before the quantity and the buttons.
        painelItensLayout.setHorizontalGroup(
                painelItensLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelItensLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelItensLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
                                        .addGroup(painelItensLayout.createSequentialGroup()
                                                .addComponent(jLabel8)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(produto, 0, 250, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jLabel9)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(quantidade, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(adicionar)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(remover)))
                                .addContainerGap())
        );
        // Adicionar and Remover are given the same width.
        painelItensLayout.linkSize(SwingConstants.HORIZONTAL, adicionar, remover);
        // The picker row sits above the table, and only the table grows vertically inside this
        // panel.
        painelItensLayout.setVerticalGroup(
                painelItensLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelItensLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelItensLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel8)
                                        .addComponent(produto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel9)
                                        .addComponent(quantidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(adicionar)
                                        .addComponent(remover))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                                .addContainerGap())
        );

        painelTotais.setBorder(BorderFactory.createTitledBorder(null, "Totalizadores", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12))); // NOI18N

        jLabel10.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel10.setText("Subtotal:");
        // Style 1 is bold. All three totals show 0,00 until calcularTotais first runs.
        valor_subtotal.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        valor_subtotal.setText("0,00");

        jLabel11.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel11.setText("Total:");
        valor_total.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        valor_total.setText("0,00");

        jLabel12.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel12.setText("Valor da parcela:");
        valor_parcelas.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        valor_parcelas.setText("0,00");

        GroupLayout painelTotaisLayout = new GroupLayout(painelTotais);
        painelTotais.setLayout(painelTotaisLayout);
        // The three value labels share the extra width, with fixed 18-pixel gaps between the label
        // pairs.
        painelTotaisLayout.setHorizontalGroup(
                painelTotaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelTotaisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel10)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(valor_subtotal, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel11)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(valor_total, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel12)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(valor_parcelas, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                                .addContainerGap())
        );
        painelTotaisLayout.setVerticalGroup(
                painelTotaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelTotaisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelTotaisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel10)
                                        .addComponent(valor_subtotal)
                                        .addComponent(jLabel11)
                                        .addComponent(valor_total)
                                        .addComponent(jLabel12)
                                        .addComponent(valor_parcelas))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        painelDadosAdicionais.setBorder(BorderFactory.createTitledBorder(null, "Dados adicionais", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12))); // NOI18N

        // Three visible rows with word wrapping; the scroll pane scrolls longer notes.
        dados_adicionais.setColumns(20);
        dados_adicionais.setRows(3);
        dados_adicionais.setLineWrap(true);
        dados_adicionais.setWrapStyleWord(true);
        dados_adicionais.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        jScrollPane2.setViewportView(dados_adicionais);

        GroupLayout painelDadosAdicionaisLayout = new GroupLayout(painelDadosAdicionais);
        painelDadosAdicionais.setLayout(painelDadosAdicionaisLayout);
        painelDadosAdicionaisLayout.setHorizontalGroup(
                painelDadosAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelDadosAdicionaisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane2)
                                .addContainerGap())
        );
        painelDadosAdicionaisLayout.setVerticalGroup(
                painelDadosAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(painelDadosAdicionaisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                                .addContainerGap())
        );

        confirmar.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        confirmar.setText("Confirmar (F3)");
        // Performs the same action as the F3 binding installed by setF3.
        confirmar.addActionListener(this::confirmarActionPerformed);

        fechar.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(this::fecharActionPerformed);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All panels stretch to the dialog width, and the leading gap in the button row pushes
        // Confirmar and Fechar to the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(painelDadosGerais, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(painelItens, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(painelTotais, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(painelDadosAdicionais, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(confirmar)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(fechar)))
                                .addContainerGap())
        );
        // Only the item panel takes extra height; the other panels keep their preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(painelDadosGerais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(painelItens, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(painelTotais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(painelDadosAdicionais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(confirmar)
                                        .addComponent(fechar))
                                .addContainerGap())
        );

        // Sizes the dialog from the layout, then centers it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    private void confirmarActionPerformed(ActionEvent evt) {
        confirmar();
    }

    private void fecharActionPerformed(ActionEvent evt) {
        // Closes without saving, although the bean may already hold totals written by
        // calcularTotais.
        dispose();
    }

    /**
     * Adds the selected product with the typed quantity, at the product's sale price and with no
     * discount. The cost is kept as the product's cost price.
     */
    private void adicionarActionPerformed(ActionEvent evt) {
        // The combo holds Produto objects; the selection is null when nothing is chosen.
        Produto produtoSelecionado = (Produto) produto.getSelectedItem();
        if (produtoSelecionado == null) {
            BibliotecaComponents.alert(this, "Por favor selecione um produto!");
            return;
        }

        // Text that does not parse reads as zero, so the check below rejects it just as it rejects
        // 0 or a negative amount.
        BigDecimal qtd = BibliotecaBigDecimal.stringToBigDecimalOrZero(quantidade.getText());
        if (qtd.signum() <= 0) {
            BibliotecaComponents.alert(this, "Por favor informe uma quantidade válida!");
            return;
        }

        OrcamentoPedidoItem item = new OrcamentoPedidoItem();
        item.setCodigo_produto(produtoSelecionado);
        item.setQuantidade(qtd);
        // A product without a sale or cost price gets zero.
        item.setVlr_unitario(BibliotecaBigDecimal.getBigDecimalOrZero(produtoSelecionado.getPreco_venda()));
        item.setVlr_desconto(BigDecimal.ZERO);
        item.setVlr_custo(BibliotecaBigDecimal.getBigDecimalOrZero(produtoSelecionado.getPreco_custo()));
        // addItem computes the row totals. Its insert event then reaches the listener installed in
        // setResources, which refreshes the screen totals.
        itemTableModel.addItem(item);
    }

    private void removerActionPerformed(ActionEvent evt) {
        // A view index, or -1 when no row is selected.
        int row = tabelaItens.getSelectedRow();
        if (row == -1) {
            BibliotecaComponents.alert(this, "Por favor selecione um item!");
            return;
        }
        // An open editor would otherwise write its text into the row that takes this index.
        if (tabelaItens.isEditing()) {
            tabelaItens.getCellEditor().cancelCellEditing();
        }
        // The view index is converted to a model index before removal, and the delete event
        // recalculates the totals.
        itemTableModel.removeItem(tabelaItens.convertRowIndexToModel(row));
    }

    private void initComponentsDAO() {
        clienteDAO = new ClienteDAO();
        produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
        // Built on the ClienteDAO created just above.
        tipoPagamentoDAO = new TipoPagamentoDAO(clienteDAO);
        // These two are shared with the list window.
        orcamentoPedidoDAO = parent.getOrcamentoPedidoDAO();
        orcamentoPedidoItemDAO = parent.getOrcamentoPedidoItemDAO();
    }

    /**
     * Must run after initComponents (it installs models and listeners on the components) and
     * before preencherCamposTela, which selects items in these models.
     */
    private void setResources() {
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        // Binds F3 to confirmar on the root pane.
        setF3(this);

        // One client query feeds both the client combo and the carrier combo.
        List<Cliente> clientes = clienteDAO.listar();
        clienteBoxModel = new ClienteFornecedorBoxModel(clientes);
        // Installing the model replaces the empty model the combo was created with.
        cliente.setModel(clienteBoxModel);
        // Carriers are the clients flagged as such; the first, empty entry means no carrier.
        transportadorBoxModel = new ClienteFornecedorBoxModel(Stream.concat(Stream.of((Cliente) null), clientes.stream().filter(Cliente::isTransportador)).collect(Collectors.toList()));
        transportador.setModel(transportadorBoxModel);
        // Payment types appear in the DAO's order, and a new document starts on the first of them.
        tipoPagamentoBoxModel = new TipoPagamentoComboBoxModel(tipoPagamentoDAO.listar());
        tipo_pagamento.setModel(tipoPagamentoBoxModel);
        // The product list is loaded once per dialog, through a ProdutoDAO built on a
        // ProdutoEstoqueDAO.
        produtoBoxModel = new ListaBoxModel<>(produtoDAO.listar());
        produto.setModel(produtoBoxModel);

        itemTableModel = new OrcamentoPedidoItemTableModel();
        tabelaItens.setModel(itemTableModel);
        // Every item insert, delete, update or reload recalculates the totals.
        itemTableModel.addTableModelListener(e -> calcularTotais());

        // One listener is shared by three fields, so any text change, including the setText calls
        // in preencherCamposTela, recalculates the totals.
        DocumentListener recalcular = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                calcularTotais();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                calcularTotais();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                calcularTotais();
            }
        };
        // Attached only here, after itemTableModel exists, because calcularTotais reads it.
        Arrays.asList(valor_frete, valor_descontos, parcelas).forEach(campo -> campo.getDocument().addDocumentListener(recalcular));
    }

    /**
     * A new document starts today with the defaults from initComponents. An existing one shows its
     * stored fields and items; combos are matched by codigo.
     */
    private void preencherCamposTela() {
        if (!alterar) {
            // A new document is dated today.
            data_emissao.setDate(new Date());
            // The DAOs store the payment type's code, so a new document starts with the first one.
            if (tipoPagamentoBoxModel.getSize() > 0) {
                tipo_pagamento.setSelectedIndex(0);
            }
            // With no items and the defaults (frete 0,00, descontos 0,00, parcelas 1), this writes
            // subtotal, total and parcela of 0,00 and parcelas of 1 into the bean.
            calcularTotais();
            return;
        }

        // The stored date is converted through the system time zone; a missing date shows today.
        data_emissao.setDate(orcamentoPedido.getData_emissao() == null ? new Date()
                : Date.from(orcamentoPedido.getData_emissao().atZone(ZoneId.systemDefault()).toInstant()));
        // The bean's client, carrier and payment objects are not the list instances, so each is
        // found by codigo. A code missing from the list clears the combo.
        selecionarPorCodigo(cliente, clienteBoxModel, orcamentoPedido.getCodigo_cliente(), Cliente::getCodigo);
        selecionarPorCodigo(transportador, transportadorBoxModel, orcamentoPedido.getCodigo_transportador(), Cliente::getCodigo);
        selecionarPorCodigo(tipo_pagamento, tipoPagamentoBoxModel, orcamentoPedido.getCodigo_tipo_pagamento(), TipoPagamento::getCodigo);
        // Each setText recalculates and writes the fields into the bean, so both are read first.
        String frete = BibliotecaBigDecimal.bigDecimalToString(orcamentoPedido.getValor_frete());
        String descontos = BibliotecaBigDecimal.bigDecimalToString(orcamentoPedido.getValor_descontos());
        // A stored count below 1 is shown as 1; for example, 0 gives "1".
        parcelas.setText(String.valueOf(Math.max(orcamentoPedido.getParcelas(), 1)));
        valor_frete.setText(frete);
        valor_descontos.setText(descontos);
        // A null note leaves the text area empty.
        dados_adicionais.setText(orcamentoPedido.getDados_adicionais());

        // setList fires a data change, which already recalculates the totals. The call below
        // repeats the calculation once every field is set.
        itemTableModel.setList(orcamentoPedidoItemDAO.listarPorOrcamentoPedido(String.valueOf(orcamentoPedido.getCodigo())));
        calcularTotais();
    }

    /**
     * Selects the entry with the same codigo, or clears the combo when there is none.
     */
    private <T> void selecionarPorCodigo(JComboBox<Object> combo, ListaBoxModel<T> model, T selecionado, ToIntFunction<T> codigo) {
        // A null value clears the selection, which is how an order without a carrier is shown.
        if (selecionado == null) {
            combo.setSelectedIndex(-1);
            return;
        }
        List<T> lista = model.getLista();
        // Picks the first entry whose codigo equals the target. Null entries, such as the carrier
        // combo's blank first entry, are skipped, and no match gives -1.
        int indice = IntStream.range(0, lista.size())
                .filter(i -> lista.get(i) != null && codigo.applyAsInt(lista.get(i)) == codigo.applyAsInt(selecionado))
                .findFirst()
                .orElse(-1);
        combo.setSelectedIndex(indice);
    }

    /**
     * subtotal = sum of the items' vlr_total; total = subtotal - descontos + frete; parcela = total
     * / parcelas (2 places, HALF_UP). Unparsable text counts as zero and fewer than one installment
     * counts as one. Example: items 100,00 + 50,00, descontos 10,00, frete 20,00 and 3 parcelas
     * give 150,00, 160,00 and 53,33. The results go to the labels and to the bean.
     */
    private void calcularTotais() {
        // Sums each item's vlr_total as computed by the item model; a null total counts as zero.
        BigDecimal subtotal = itemTableModel.getList().stream()
                .map(item -> BibliotecaBigDecimal.getBigDecimalOrZero(item.getVlr_total()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal descontos = BibliotecaBigDecimal.stringToBigDecimalOrZero(valor_descontos.getText());
        BigDecimal frete = BibliotecaBigDecimal.stringToBigDecimalOrZero(valor_frete.getText());
        // Nothing bounds the total below zero: a subtotal of 10,00 with descontos of 15,00 and no
        // freight gives -5,00.
        BigDecimal total = subtotal.subtract(descontos).add(frete);
        // intValue drops any fraction, so 2.5 becomes 2. A count of 0 or less becomes 1, which
        // keeps the divisor above zero.
        int numeroParcelas = Math.max(BibliotecaBigDecimal.stringToBigDecimalOrZero(parcelas.getText()).intValue(), 1);
        // The scale and rounding mode are required, because BigDecimal.divide without them throws
        // for a quotient that does not terminate, such as 100 / 3.
        BigDecimal parcela = total.divide(BigDecimal.valueOf(numeroParcelas), 2, RoundingMode.HALF_UP);

        // Written on every call, so the bean follows the screen even before Confirmar.
        orcamentoPedido.setValor_subtotal(subtotal);
        orcamentoPedido.setValor_descontos(descontos);
        orcamentoPedido.setValor_frete(frete);
        orcamentoPedido.setValor_total(total);
        orcamentoPedido.setParcelas(numeroParcelas);
        orcamentoPedido.setValor_parcelas(parcela);

        valor_subtotal.setText(BibliotecaBigDecimal.bigDecimalToString(subtotal));
        valor_total.setText(BibliotecaBigDecimal.bigDecimalToString(total));
        valor_parcelas.setText(BibliotecaBigDecimal.bigDecimalToString(parcela));
    }

    /**
     * Refuses a document without client or items. A new document is first created with only its
     * company (code 0 means it was not created and the DAO already showed the error), then updated
     * with the screen data as an ORÇAMENTO. An existing one is updated and its items are replaced.
     */
    private void confirmar() {
        // Commits a cell that is still being edited, so its text reaches the item through
        // setValueAt before the items are read.
        if (tabelaItens.isEditing()) {
            tabelaItens.getCellEditor().stopCellEditing();
        }

        // The client is the only required combo; the carrier and payment type may be empty.
        Cliente clienteSelecionado = (Cliente) cliente.getSelectedItem();
        if (clienteSelecionado == null) {
            BibliotecaComponents.alert(this, "Por favor selecione um cliente!");
            return;
        }
        List<OrcamentoPedidoItem> itens = itemTableModel.getList();
        if (itens.isEmpty()) {
            BibliotecaComponents.alert(this, "Por favor adicione ao menos um item!");
            return;
        }

        orcamentoPedido.setCodigo_cliente(clienteSelecionado);
        // Null when the blank carrier entry is chosen.
        orcamentoPedido.setCodigo_transportador((Cliente) transportador.getSelectedItem());
        orcamentoPedido.setCodigo_tipo_pagamento((TipoPagamento) tipo_pagamento.getSelectedItem());
        // An empty date chooser saves the current moment. Otherwise the chosen date is converted
        // through the system time zone.
        orcamentoPedido.setData_emissao(data_emissao.getDate() == null ? LocalDateTime.now()
                : data_emissao.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        // Recomputes the totals so the bean matches the final field texts, then stores the notes.
        calcularTotais();
        orcamentoPedido.setDados_adicionais(dados_adicionais.getText());

        if (!alterar) {
            // A new document belongs to the Main window's principal company.
            orcamentoPedido.setCodigo_empresa(parent.getMain().getEmpresaPrincipal());
            int codigo = orcamentoPedidoDAO.inserirSimplificado(orcamentoPedido);
            if (codigo == 0) {
                // The dialog stays open with its data, so the user can confirm again.
                return;
            }
            // The new code goes into the bean before the full update and before the items are
            // linked to the bean below.
            orcamentoPedido.setCodigo(codigo);
            // A new document is stamped with the Main window's user.
            orcamentoPedido.setCodigo_funcionario(parent.getMain().getUsuario());
            // Each new document is saved as an ORÇAMENTO, using the parent's ORCAMENTO code.
            orcamentoPedido.setTipo_orcamento_pedido(new TipoOrcamentoPedido(OrcamentoPedidoView.ORCAMENTO, "ORÇAMENTO"));
            // This update writes the rest of the screen data into the row just created.
            orcamentoPedidoDAO.alterar(orcamentoPedido);
        } else {
            orcamentoPedidoDAO.alterar(orcamentoPedido);
            // The old items are deleted, and the current list is inserted again below, so removed
            // rows disappear and the remaining rows get new numbers.
            orcamentoPedidoItemDAO.excluirItensPorOrcamentoPedido(String.valueOf(orcamentoPedido.getCodigo()));
        }

        // One timestamp is shared by every item in this save.
        LocalDateTime agora = LocalDateTime.now();
        for (int i = 0; i < itens.size(); i++) {
            OrcamentoPedidoItem item = itens.get(i);
            item.setCodigo_orcamento_pedido(orcamentoPedido);
            // Items take the document's company: the principal company for a new document, or the
            // company the bean already carries for an existing one.
            item.setCodigo_empresa(orcamentoPedido.getCodigo_empresa());
            // Item numbers follow the list order from 1, matching the table's Item column.
            item.setItem(i + 1);
            item.setStatus(true);
            item.setData(agora);
        }
        // All items are inserted in one call, after the document exists and has its code.
        orcamentoPedidoItemDAO.inserirMultiplos(itens);

        // The list window reloads before this dialog closes, so it shows the saved values.
        parent.carregarDados();
        dispose();
    }

    private void setF3(OrcamentoPedidoGUI gui) {
        JRootPane meurootpane = gui.getRootPane();

        // WHEN_IN_FOCUSED_WINDOW makes F3 work whichever component in the dialog has focus.
        meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");

        // The name "F3" links the input map entry above to this action, which calls the same
        // confirmar as the button.
        meurootpane.getActionMap().put("F3", new AbstractAction("F3") {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        });
    }

    // Variables declaration
    private JButton adicionar;
    /**
     * Declared as JComboBox<Object> so the domain-object models fit; the selected value is cast
     * when read.
     */
    private JComboBox<Object> cliente;
    private JButton confirmar;
    private JTextArea dados_adicionais;
    /**
     * Date chooser from the com.toedter.calendar library.
     */
    private JDateChooser data_emissao;
    private JButton fechar;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JPanel painelDadosAdicionais;
    private JPanel painelDadosGerais;
    private JPanel painelItens;
    private JPanel painelTotais;
    /**
     * Formatted fields are read through getText by calcularTotais, not through getValue.
     */
    private JFormattedTextField parcelas;
    private JComboBox<Object> produto;
    private JFormattedTextField quantidade;
    private JButton remover;
    private JTable tabelaItens;
    private JComboBox<Object> tipo_pagamento;
    private JComboBox<Object> transportador;
    private JFormattedTextField valor_descontos;
    private JFormattedTextField valor_frete;
    /**
     * The three total labels are written only by calcularTotais.
     */
    private JLabel valor_parcelas;
    private JLabel valor_subtotal;
    private JLabel valor_total;
    // End of variables declaration
}
