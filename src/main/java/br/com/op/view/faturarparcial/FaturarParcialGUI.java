/*
 * Bills an order in part or in full. It turns the received amount and the adjustments typed into
 * the form into a completed revenue title, links that title to the order, posts a financial entry
 * between the chosen source and destination accounts, and then has the parent order view reprocess
 * the order. The constructor creates the DAOs, builds the widgets, installs bindings and combo
 * models, and fills the fields, in that order, because each step reads what the one before set.
 * Editing any adjustment field recomputes the net and the difference shown on screen. Confirmation
 * runs its checks and inserts in sequence, and a throw stops the later steps.
 */
package br.com.op.view.faturarparcial;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaDatas;
import br.com.biblioteca.enums.ErrorLevel;
import br.com.financeiro.infra.beans.Conta;
import br.com.financeiro.infra.beans.ContaPadrao;
import br.com.financeiro.infra.beans.LancamentoFinanceiro;
import br.com.financeiro.infra.beans.Natureza;
import br.com.financeiro.infra.beans.PlanoConta;
import br.com.financeiro.infra.beans.TipoPagamento;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.financeiro.infra.beans.enums.TipoFinanceiro;
import br.com.financeiro.infra.comboxmodel.ClienteFornecedorBoxModel;
import br.com.financeiro.infra.comboxmodel.ContaBoxModel;
import br.com.financeiro.infra.comboxmodel.TipoPagamentoComboBoxModel;
import br.com.financeiro.infra.dao.ContaDAO;
import br.com.financeiro.infra.dao.ContaPadraoDAO;
import br.com.financeiro.infra.dao.LancamentoFinanceiroDAO;
import br.com.financeiro.infra.dao.TipoPagamentoDAO;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.financeiro.infra.exceptions.QuitacaoException;
import br.com.op.infra.beans.OrcamentoPedido;
import br.com.op.infra.beans.OrcamentoPedidoFinanceiro;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.op.infra.dao.OrcamentoPedidoFinanceiroDAO;
import br.com.op.view.OrcamentoPedidoView;
import br.com.op.view.faturarparcial.selecao.FaturarParcialContaOrigemSelecaoView;
import br.com.op.view.faturarparcial.selecao.FaturarParcialContaSelecaoView;
import br.com.systech.classes.beans.Cliente;
import br.com.systech.classes.custom.MyOwnFocusTraversalPolicy;
import br.com.systech.classes.dao.ClienteDAO;
import br.com.systech.classes.error.ErrorController;
import br.com.systech.classes.exceptions.DominiosException;
import br.com.systech.view.gui.recibo.ReciboGUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Dialog tied to one OrcamentoPedidoView and one order. The fields below hold the DAOs, combo
 * models and amounts that the setup steps and the confirmation steps share.
 */
public class FaturarParcialGUI extends JDialog {

    /**
     * Code passed to new Natureza for every title that gerarFinanceiroFatura builds.
     */
    private static final int NATUREZA_PADRAO = 1;
    /**
     * Code passed to new PlanoConta for every generated title.
     */
    private static final int PLANO_CONTA_PADRAO = 22;
    /**
     * Key handed to contaPadraoDAO.get to find the default source and destination accounts that
     * preencherCamposTela preselects.
     */
    private static final String CONTA_CREDIARIO = "5";

    /**
     * Title built and inserted during confirmar. It stays null until processarTituloFinanceiro
     * runs. completaRegistro and the receipt prompt read it afterwards, so they must run after
     * that step.
     */
    private TituloFinanceiro tituloFinanceiro;
    /**
     * Order being billed. A null order leaves the form unfilled and makes confirmar stop with an
     * error.
     */
    private OrcamentoPedido orcamentoPedido;
    /**
     * Parent view. It serves as the dialog owner and supplies the main window, the shared
     * order-finance DAO, the item DAO and the final order reprocessing.
     */
    private final OrcamentoPedidoView orcamentoPedidoView;

    private ContaBoxModel contaOrigemBoxModel;
    private ContaBoxModel contaDestinoBoxModel;
    private ClienteFornecedorBoxModel clienteFornecedorBoxModel;
    private TipoPagamentoComboBoxModel tipoPagamentoComboBoxModel;

    private TituloFinanceiroDAO tituloFinanceiroDAO;
    private ClienteDAO clienteFornecedorDAO;
    private ContaDAO contaDAO;
    private TipoPagamentoDAO tipoPagamentoDAO;
    private LancamentoFinanceiroDAO lancamentoFinanceiroDAO;
    private ContaPadraoDAO contaPadraoDAO;
    private OrcamentoPedidoFinanceiroDAO orcamentoPedidoFinanceiroDAO;

    /**
     * Starts as the caller's isQuitarParte flag. It chooses the amount preloaded into
     * valor_quitacao, and processarQuitacao clears it when the amounts reach the order subtotal.
     */
    private boolean isFaturarParcial;
    /**
     * Preloaded as the received amount when the flag is set. It is stored as valor_pago on the
     * order-title link and summed with valorParcial to test for full payment.
     */
    private BigDecimal valorAPagar;
    /**
     * Read only in processarQuitacao, where it is added to valorAPagar for the full-payment test.
     */
    private BigDecimal valorParcial;

    /**
     * Stores the arguments before any setup, because initComponentsDAO reads orcamentoPedidoView
     * and preencherCamposTela reads the amounts and the flag. The modal flag sets the JDialog
     * modality and is also passed on as the enabled state for the form panel.
     */
    public FaturarParcialGUI(OrcamentoPedidoView parent, OrcamentoPedido orcamentoPedido,
            boolean isQuitarParte, BigDecimal valorAPagar, BigDecimal valorParcial, boolean modal) {
        super(parent, modal);
        this.orcamentoPedidoView = parent;
        this.orcamentoPedido = orcamentoPedido;
        this.isFaturarParcial = isQuitarParte;
        this.valorAPagar = valorAPagar;
        this.valorParcial = valorParcial;
        // DAOs come first, because setResources loads every combo list through them.
        initComponentsDAO();
        // Builds the widgets that setResources and preencherCamposTela then configure. Calling
        // either of them earlier would reach fields that are still null.
        initComponents();
        setResources();
        // Runs last because it selects entries in the combo models that setResources has just
        // installed.
        preencherCamposTela(orcamentoPedido, modal);
    }

    /**
     * Builds the two titled panels of the Geral tab, the Confirmar and Fechar buttons and their
     * GroupLayouts, then packs and centers the dialog. Each listener only delegates to a private
     * method further down.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        painelGeral = new javax.swing.JPanel();
        painelDadosGerais = new javax.swing.JPanel();
        jLabel25 = new javax.swing.JLabel();
        valor_quitacao = new javax.swing.JFormattedTextField();
        jLabel26 = new javax.swing.JLabel();
        data_emissao = new com.toedter.calendar.JDateChooser();
        jLabel27 = new javax.swing.JLabel();
        data_vencimento = new com.toedter.calendar.JDateChooser();
        jLabel22 = new javax.swing.JLabel();
        cliente_fornecedor = new javax.swing.JComboBox<>();
        jLabel29 = new javax.swing.JLabel();
        jLabel32 = new javax.swing.JLabel();
        jLabel33 = new javax.swing.JLabel();
        valor_total_bruto = new javax.swing.JFormattedTextField();
        valor_total_liquido = new javax.swing.JFormattedTextField();
        valor_diferenca = new javax.swing.JFormattedTextField();
        label_titulo = new javax.swing.JLabel();
        painelQuitacao = new javax.swing.JPanel();
        jLabel30 = new javax.swing.JLabel();
        conta_destino = new javax.swing.JComboBox<>();
        contaViewDestino = new javax.swing.JButton();
        jLabel19 = new javax.swing.JLabel();
        jLabel20 = new javax.swing.JLabel();
        imposto = new javax.swing.JFormattedTextField();
        jLabel16 = new javax.swing.JLabel();
        acrescimo = new javax.swing.JFormattedTextField();
        desconto = new javax.swing.JFormattedTextField();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        juros = new javax.swing.JFormattedTextField();
        multa = new javax.swing.JFormattedTextField();
        jLabel31 = new javax.swing.JLabel();
        tipo_pagamento = new javax.swing.JComboBox<>();
        jLabel28 = new javax.swing.JLabel();
        data_quitacao = new com.toedter.calendar.JDateChooser();
        jLabel34 = new javax.swing.JLabel();
        conta_origem = new javax.swing.JComboBox<>();
        contaViewOrigem = new javax.swing.JButton();
        jLabel21 = new javax.swing.JLabel();
        taxa = new javax.swing.JFormattedTextField();
        confirmar = new javax.swing.JButton();
        fechar = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog, the same as Fechar, and saves
        // nothing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jTabbedPane1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N

        painelDadosGerais.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Dados gerais", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 12))); // NOI18N

        jLabel25.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel25.setText("Valor recebido");

        // Every amount field uses the #,##0.00 pattern and starts as 0,00. The calculation methods
        // later parse these texts with BibliotecaBigDecimal.
        valor_quitacao.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        valor_quitacao.setText("0,00");
        // Starts disabled. preencherCamposTela later passes the whole painelGeral to
        // enableComponents along with the modal flag.
        valor_quitacao.setEnabled(false);
        valor_quitacao.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel26.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel26.setText("Data de emissao");

        // The emission date is display-only here, and preencherCamposTela fills it with the
        // current date.
        data_emissao.setEnabled(false);
        data_emissao.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel27.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel27.setText("Data de vencimento");

        // The due date stays editable. preencherCamposTela fills it from the order's emission
        // date.
        data_vencimento.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel22.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel22.setText("Cliente / Fornecedor");

        cliente_fornecedor.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The customer combo is disabled. Its selection comes from the order, and
        // gerarFinanceiroFatura stores that selection on the title.
        cliente_fornecedor.setEnabled(false);

        jLabel29.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel29.setText("Valor bruto");

        jLabel32.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel32.setText("Valor líquido");

        jLabel33.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel33.setText("Valor diferença");

        valor_total_bruto.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        valor_total_bruto.setText("0,00");
        // Gross, net and difference are outputs only. Gross is set from the order subtotal, and
        // the calculation methods write the other two.
        valor_total_bruto.setEnabled(false);
        valor_total_bruto.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        valor_total_liquido.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        valor_total_liquido.setText("0,00");
        valor_total_liquido.setEnabled(false);
        valor_total_liquido.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        valor_diferenca.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        valor_diferenca.setText("0,00");
        valor_diferenca.setEnabled(false);
        valor_diferenca.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Enter in the difference field recomputes it from the received text and the net text.
        valor_diferenca.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                valor_diferencaActionPerformed(evt);
            }
        });

        label_titulo.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        label_titulo.setText("Título n°: ");

        javax.swing.GroupLayout painelDadosGeraisLayout = new javax.swing.GroupLayout(painelDadosGerais);
        painelDadosGerais.setLayout(painelDadosGeraisLayout);
        painelDadosGeraisLayout.setHorizontalGroup(
                painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                                .addComponent(jLabel22)
                                                .addGap(18, 18, 18)
                                                .addComponent(cliente_fornecedor, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                                .addComponent(jLabel25)
                                                .addGap(18, 18, 18)
                                                .addComponent(valor_quitacao, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                                .addComponent(jLabel29)
                                                .addGap(18, 18, 18)
                                                .addComponent(valor_total_bruto, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel32)
                                                        .addComponent(jLabel33))
                                                .addGap(18, 18, 18)
                                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(valor_total_liquido, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(valor_diferenca, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                                .addComponent(jLabel27)
                                                .addGap(18, 18, 18)
                                                .addComponent(data_vencimento, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                                .addComponent(jLabel26)
                                                .addGap(18, 18, 18)
                                                .addComponent(data_emissao, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(label_titulo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(22, Short.MAX_VALUE))
        );

        // Links the label widths so the value column lines up. The vertical link further down
        // gives all these labels the same height.
        painelDadosGeraisLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jLabel22, jLabel25, jLabel26, jLabel27, jLabel29, jLabel32, jLabel33});

        painelDadosGeraisLayout.setVerticalGroup(
                painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(painelDadosGeraisLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(label_titulo)
                                .addGap(27, 27, 27)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(valor_quitacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel25))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel29)
                                        .addComponent(valor_total_bruto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel32)
                                        .addComponent(valor_total_liquido, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel33)
                                        .addComponent(valor_diferenca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cliente_fornecedor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel22))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(data_emissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel26))
                                .addGap(12, 12, 12)
                                .addGroup(painelDadosGeraisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(data_vencimento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel27))
                                .addContainerGap())
        );

        painelDadosGeraisLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[]{jLabel22, jLabel25, jLabel26, jLabel27, jLabel29, jLabel32, jLabel33});

        painelQuitacao.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Dados da quitação", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 12))); // NOI18N

        jLabel30.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel30.setText("Conta de destino");

        conta_destino.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Enter on the destination account moves focus to Confirmar, where confirmarKeyPressed
        // submits on the next Enter.
        conta_destino.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                conta_destinoKeyPressed(evt);
            }
        });

        // The loupe icon is loaded from the classpath, and this button opens the destination
        // account picker.
        contaViewDestino.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/loupe.png"))); // NOI18N
        contaViewDestino.setMinimumSize(new java.awt.Dimension(46, 26));
        contaViewDestino.setPreferredSize(new java.awt.Dimension(46, 26));
        contaViewDestino.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                contaViewDestinoActionPerformed(evt);
            }
        });

        jLabel19.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel19.setText("Multa");

        jLabel20.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel20.setText("Imposto");

        // Imposto, acrescimo, desconto, juros, multa and taxa are editable. They feed both the
        // on-screen net and the generated title, and setResources attaches the recalculation
        // listeners to them.
        imposto.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        imposto.setText("0,00");
        imposto.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel16.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel16.setText("Acrescimo");

        acrescimo.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        acrescimo.setText("0,00");
        acrescimo.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        desconto.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        desconto.setText("0,00");
        desconto.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel17.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel17.setText("Desconto");

        jLabel18.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel18.setText("Juros");

        juros.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        juros.setText("0,00");
        juros.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        multa.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        multa.setText("0,00");
        multa.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel31.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel31.setText("Pagamento");

        tipo_pagamento.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        jLabel28.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel28.setText("Data da quitação");

        data_quitacao.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Enter on the settlement date also moves focus to Confirmar.
        data_quitacao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                data_quitacaoKeyPressed(evt);
            }
        });

        jLabel34.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel34.setText("Conta de origem");

        conta_origem.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        // Same picker button, here for the source account.
        contaViewOrigem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/loupe.png"))); // NOI18N
        contaViewOrigem.setMinimumSize(new java.awt.Dimension(46, 26));
        contaViewOrigem.setPreferredSize(new java.awt.Dimension(46, 26));
        contaViewOrigem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                contaViewOrigemActionPerformed(evt);
            }
        });

        jLabel21.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel21.setText("Taxa");

        taxa.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        taxa.setText("0,00");
        taxa.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        javax.swing.GroupLayout painelQuitacaoLayout = new javax.swing.GroupLayout(painelQuitacao);
        painelQuitacao.setLayout(painelQuitacaoLayout);
        painelQuitacaoLayout.setHorizontalGroup(
                painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addComponent(jLabel34)
                                                .addGap(18, 18, 18)
                                                .addComponent(conta_origem, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(contaViewOrigem, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addComponent(jLabel16)
                                                .addGap(18, 18, 18)
                                                .addComponent(acrescimo, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addComponent(jLabel17)
                                                .addGap(18, 18, 18)
                                                .addComponent(desconto, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addComponent(jLabel18)
                                                .addGap(18, 18, 18)
                                                .addComponent(juros, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addComponent(jLabel19)
                                                .addGap(18, 18, 18)
                                                .addComponent(multa, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addComponent(jLabel28)
                                                .addGap(18, 18, 18)
                                                .addComponent(data_quitacao, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jLabel30, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jLabel31, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                                                .addGap(18, 18, 18)
                                                                .addComponent(tipo_pagamento, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, painelQuitacaoLayout.createSequentialGroup()
                                                                .addGap(18, 18, 18)
                                                                .addComponent(conta_destino, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(contaViewDestino, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, painelQuitacaoLayout.createSequentialGroup()
                                                        .addComponent(jLabel21)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(taxa, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, painelQuitacaoLayout.createSequentialGroup()
                                                        .addComponent(jLabel20)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(imposto, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Same width and height linking, applied to the labels of the settlement panel.
        painelQuitacaoLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jLabel16, jLabel17, jLabel18, jLabel19, jLabel20, jLabel28, jLabel30, jLabel31, jLabel34});

        painelQuitacaoLayout.setVerticalGroup(
                painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(painelQuitacaoLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(conta_origem, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel34))
                                        .addComponent(contaViewOrigem, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(conta_destino, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel30))
                                        .addComponent(contaViewDestino, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(tipo_pagamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel31))
                                .addGap(13, 13, 13)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(data_quitacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel28))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(acrescimo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel16))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(desconto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel17))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(juros, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel18))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(multa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel19))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(imposto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel20))
                                .addGap(12, 12, 12)
                                .addGroup(painelQuitacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(taxa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel21))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        painelQuitacaoLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[]{jLabel16, jLabel17, jLabel18, jLabel19, jLabel20, jLabel28, jLabel30, jLabel31, jLabel34});

        javax.swing.GroupLayout painelGeralLayout = new javax.swing.GroupLayout(painelGeral);
        painelGeral.setLayout(painelGeralLayout);
        painelGeralLayout.setHorizontalGroup(
                painelGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(painelGeralLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(painelDadosGerais, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(painelQuitacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        painelGeralLayout.setVerticalGroup(
                painelGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(painelGeralLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(painelGeralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(painelQuitacao, javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                                        .addComponent(painelDadosGerais, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        // The form has a single tab that holds both panels side by side.
        jTabbedPane1.addTab("Geral", painelGeral);

        confirmar.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        confirmar.setText("Confirmar (F3)");
        // confirmar() runs on a click, on Enter while the button has focus, or on F3 through
        // setF3.
        confirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });
        confirmar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                confirmarKeyPressed(evt);
            }
        });

        fechar.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fechar.setText("Fechar (Esc)");
        // Fechar only disposes the dialog and writes nothing.
        fechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fecharActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jTabbedPane1)
                                .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                                .addGap(262, 262, 262)
                                .addComponent(confirmar)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(fechar)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(jTabbedPane1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(fechar)
                                        .addComponent(confirmar))
                                .addGap(18, 18, 18))
        );

        // pack sizes the dialog from the layouts, and a null argument to setLocationRelativeTo
        // centers it on the screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void confirmarActionPerformed(ActionEvent evt) {
        confirmar();
    }

    /**
     * Only Enter submits, and other keys pressed on the focused button are ignored.
     */
    private void confirmarKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            confirmar();
        }
    }

    private void fecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Opens the destination account picker over the main window and passes this dialog to it. The
     * picker is set always on top.
     */
    private void contaViewDestinoActionPerformed(ActionEvent evt) {
        FaturarParcialContaSelecaoView view = new FaturarParcialContaSelecaoView(orcamentoPedidoView.getMain(), this);
        view.setAlwaysOnTop(true);
        view.changeView();
        view.setVisible(true);
    }

    /**
     * Same flow for the source account picker.
     */
    private void contaViewOrigemActionPerformed(ActionEvent evt) {
        FaturarParcialContaOrigemSelecaoView view = new FaturarParcialContaOrigemSelecaoView(orcamentoPedidoView.getMain(), this);
        view.setAlwaysOnTop(true);
        view.changeView();
        view.setVisible(true);
    }

    /**
     * Difference = net minus received, both read from the field texts. Example: net 190,00 and
     * received 150,00 give 40,00. A received amount above the net gives a negative difference. The
     * event argument is never read, so other methods call this with null.
     */
    private void valor_diferencaActionPerformed(ActionEvent evt) {
        //Calcular valor do diferença
        BigDecimal valor_recebido = BibliotecaBigDecimal.stringToBigDecimal(valor_quitacao.getText());
        BigDecimal valor_liquido = BibliotecaBigDecimal.stringToBigDecimal(valor_total_liquido.getText());
        BigDecimal valor_total_diferenca = valor_liquido.subtract(valor_recebido);

        valor_diferenca.setText(BibliotecaBigDecimal.bigDecimalToString(valor_total_diferenca));
    }

    /**
     * Enter on the destination combo hands focus to Confirmar instead of submitting directly.
     */
    private void conta_destinoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            confirmar.requestFocus();
        }

    }

    private void data_quitacaoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            confirmar.requestFocus();
        }
    }

    /**
     * Creates the DAOs, giving the payment-type DAO the client DAO. The order-finance DAO is taken
     * from the parent view.
     */
    private void initComponentsDAO() {
        tituloFinanceiroDAO = new TituloFinanceiroDAO();
        lancamentoFinanceiroDAO = new LancamentoFinanceiroDAO();
        clienteFornecedorDAO = new ClienteDAO();
        contaDAO = new ContaDAO();
        tipoPagamentoDAO = new TipoPagamentoDAO(clienteFornecedorDAO);
        contaPadraoDAO = new ContaPadraoDAO();
        orcamentoPedidoFinanceiroDAO = orcamentoPedidoView.getOrcamentoPedidoFinanceiroDAO();
    }

    /**
     * Runs the billing steps in order: form check, order check, positive received amount, title
     * and link insert, financial entry insert, order reprocessing, success message, dispose,
     * receipt prompt. A check or failed insert throws, and the later steps do not run. Earlier
     * inserts are not reversed by this method.
     */
    private void confirmar() {
        try {
            // A true result from validaForm over the two panels counts as a failed check.
            if (BibliotecaComponents.validaForm(Arrays.asList(painelDadosGerais, painelQuitacao))) {
                throw new DominiosException("Erro ao confirmar", "Por favor preencha todos os campos!", ErrorLevel.ERROR);
            }

            if (orcamentoPedido == null) {
                throw new QuitacaoException("Erro ao confirmar", "Orçamento/Pedido selecionado não existe!", ErrorLevel.ERROR);
            }

            // Parsed with the OrZero variant. The next check rejects zero or negative amounts with
            // the ALERT level.
            BigDecimal valorRecebido = BibliotecaBigDecimal.stringToBigDecimalOrZero(valor_quitacao.getText());

            if (valorRecebido.signum() <= 0) {
                throw new QuitacaoException("Erro ao confirmar", "O valor recebido deve ser maior que 0", ErrorLevel.ALERT);

            }

            // Builds and inserts the title and its link to the order. The boolean returned by the
            // link insert decides whether this step failed.
            if (!processarTituloFinanceiro(orcamentoPedido)) {
                throw new QuitacaoException("Erro ao confirmar", "Erro ao processar financeiros do Orçamento/Pedido!", ErrorLevel.ERROR);
            }

            // The entry must follow the title insert, because completaRegistro reads the inserted
            // tituloFinanceiro and its settled amount.
            efetuarLancamento();
            // Order reprocessing comes last, after both financial records exist.
            processarQuitacao();

            BibliotecaComponents.info(this, "Faturamento parcial de Orçamento/Pedido efetuada com sucesso!");
            // The dialog is disposed before the receipt prompt, so the prompt is shown with a null
            // parent. The field texts are still readable after dispose.
            dispose();

            int gerarReciboAlerta = JOptionPane.showConfirmDialog(null, "Deseja gerar um recibo?", "Alerta", JOptionPane.YES_NO_OPTION);
            if (gerarReciboAlerta == JOptionPane.YES_OPTION) {
                // The receipt receives the title's customer and the received amount exactly as
                // formatted in valor_quitacao.
                new ReciboGUI(orcamentoPedidoView.getMain(), tituloFinanceiro.getCodigo_cliente_fornecedor(), valor_quitacao.getText()).setVisible(true);
            }
        } catch (DominiosException ex) {

            // Every DominiosException thrown above lands in the error view with its own title,
            // message and level.
            ErrorController.getViewError(ex, ex.getTitle(), ex.getMessage(), ex.getLevel().toString()).setVisible(true);
        }
    }

    /**
     * Loads the order's items by its code as text, decides whether this billing completes the
     * order, and hands both to the parent view.
     */
    private void processarQuitacao() {
        List<OrcamentoPedidoItem> listaOrcamentoPedidoItens
                = orcamentoPedidoView.getOrcamentoPedidoItemDAO().listarPorOrcamentoPedido(String.valueOf(orcamentoPedido.getCodigo()));

        // compareTo ignores scale, so 300.00 matches 300. Example: subtotal 300,00, valorAPagar
        // 100,00 and valorParcial 200,00 sum to 300,00, so the flag becomes false and the order
        // goes through as fully billed. With valorAPagar 50,00 the sum is 250,00 and the original
        // flag is kept.
        if (valorAPagar.add(valorParcial).compareTo(orcamentoPedido.getValor_subtotal()) == 0) {
            isFaturarParcial = false;
        }

        // Passes the possibly cleared flag. The trailing argument is false on this call.
        orcamentoPedidoView.processarOrcamentoPedidoInterno(orcamentoPedido, listaOrcamentoPedidoItens, isFaturarParcial, false);
    }

    /**
     * Builds one entry from the inserted title and the selected accounts, then inserts it. A false
     * insert result becomes a QuitacaoException that confirmar reports.
     */
    private void efetuarLancamento() throws QuitacaoException {

        LancamentoFinanceiro lancamentoFinanceiro = new LancamentoFinanceiro();
        completaRegistro(lancamentoFinanceiro);

        if (!lancamentoFinanceiroDAO.inserir(lancamentoFinanceiro)) {
            throw new QuitacaoException("Erro ao confirmar",
                    "O lançamento para o título financeiro não pode ser gerado!",
                    ErrorLevel.ERROR);
        }
    }

    /**
     * Copies company, customer, amount and description from tituloFinanceiro, and the accounts
     * straight from the combos. tituloFinanceiro must already hold the inserted title, including
     * the code set in processarTituloFinanceiro.
     */
    private void completaRegistro(LancamentoFinanceiro lancamentofinanceiro) {
        lancamentofinanceiro.setCodigo_empresa(tituloFinanceiro.getCodigo_empresa());
        lancamentofinanceiro.setCodigo_conta_origem((Conta) conta_origem.getSelectedItem());
        lancamentofinanceiro.setCodigo_conta_destino((Conta) conta_destino.getSelectedItem());
        lancamentofinanceiro.setCodigo_fornecedor(tituloFinanceiro.getCodigo_cliente_fornecedor());
        // The entry is dated at the moment of confirmation, whatever settlement date was chosen.
        lancamentofinanceiro.setData(LocalDateTime.now());
        // The amount is the title's valor_quitacao, which is the received amount rather than the
        // title's net.
        lancamentofinanceiro.setValor(tituloFinanceiro.getValor_quitacao());
        lancamentofinanceiro.setDescricao(tituloFinanceiro.getObservacao());
        // The entry is marked both automatic and protected. The title is marked automatic but not
        // protected.
        lancamentofinanceiro.setLancamento_automatico(true);
        lancamentofinanceiro.setLancamento_protegido(true);
        lancamentofinanceiro.setCodigo_titulo_financeiro(tituloFinanceiro);
    }

    /**
     * Installs every combo model before preencherCamposTela selects in them. Both account combos
     * end this method unselected, so no account is preset until the default accounts are applied.
     */
    private void setResources() {
        // Esc closing, focus order, icon, F3 binding and window title come first, and none of them
        // needs loaded data.
        BibliotecaComponents.setEscComponent(this);
        setOrder();
        BibliotecaComponents.setIcon(this);
        setF3(this);
        setTitle(getTitleTipoTitulo());

        //Colocar listeners de calculo de liquido
        List<JFormattedTextField> camposCalculados = Arrays.asList(
                acrescimo, desconto, juros, multa, imposto, taxa, valor_quitacao
        );
        // Each adjustment field and valor_quitacao recomputes net and difference on key press, key
        // release and mouse click. Key release is the event that sees the text after the
        // keystroke, because the press handler runs before the character is inserted.
        camposCalculados.forEach(campo -> {

            campo.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent ke) {
                    calcularValorTotalLiquido();
                }

                @Override
                public void keyReleased(KeyEvent ke) {
                    calcularValorTotalLiquido();
                }

            });
            campo.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    calcularValorTotalLiquido();
                }
            });
        });

        // The full customer list is loaded so getIndexByClienteFornecedor can locate the order's
        // customer.
        clienteFornecedorBoxModel = new ClienteFornecedorBoxModel(clienteFornecedorDAO.listar());
        cliente_fornecedor.setModel(clienteFornecedorBoxModel);

        // Both account combos are built from one listarSimple call. The reset methods later refill
        // them from listar.
        List<Conta> contas = contaDAO.listarSimple();
        contaOrigemBoxModel = new ContaBoxModel(contas);
        conta_origem.setModel(contaOrigemBoxModel);

        contaDestinoBoxModel = new ContaBoxModel(contas);
        conta_destino.setModel(contaDestinoBoxModel);

        // Payment types are loaded but not preselected, and gerarFinanceiroFatura stores whatever
        // is selected when confirming.
        tipoPagamentoComboBoxModel = new TipoPagamentoComboBoxModel(tipoPagamentoDAO.listar());
        tipo_pagamento.setModel(tipoPagamentoComboBoxModel);

        // Setting index -1 clears the combo's visible selection.
        conta_origem.setSelectedIndex(-1);
        conta_destino.setSelectedIndex(-1);
    }

    /**
     * Fixed window title. The title this dialog generates is always of type RECEITA.
     */
    private String getTitleTipoTitulo() {
        return "Recebimento de receita";
    }

    /**
     * Focus cycles from valor_quitacao to confirmar. Confirmar is then removed from the list, so
     * enterFromList receives only valor_quitacao.
     */
    private void setOrder() {
        ArrayList<Component> order = new ArrayList<>();
        order.add(valor_quitacao);
        order.add(confirmar);

        setFocusTraversalPolicy(new MyOwnFocusTraversalPolicy(order));

        order.remove(confirmar);

        BibliotecaComponents.enterFromList(order);
    }

    /**
     * Fills the form from the order. A null order leaves every field at the defaults from
     * initComponents. The enabled argument receives the constructor's modal flag.
     */
    private void preencherCamposTela(OrcamentoPedido orcamentoPedido, boolean enabled) {

        if (orcamentoPedido == null) {
            return;
        }

        BibliotecaComponents.enableComponents(painelGeral, enabled);

        //DADOS GERAIS
        valor_total_bruto.setText(BibliotecaBigDecimal.bigDecimalToString(orcamentoPedido.getValor_subtotal()));
        // Emission and settlement dates default to now. The due date is midnight, in the system
        // zone, of the order's emission day: an order emitted at 14:30 becomes due at 00:00 of
        // that same day.
        data_emissao.setDate(new Date());
        data_vencimento.setDate(Date.from(orcamentoPedido.getData_emissao().toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        data_quitacao.setDate(new Date());
        // Selects the order's customer. getIndexByClienteFornecedor also sets the model's selected
        // item along the way.
        cliente_fornecedor.setSelectedIndex(getIndexByClienteFornecedor(orcamentoPedido.getCodigo_cliente()));

        // Default accounts come from the record under CONTA_CREDIARIO. A null account on that
        // record yields index -1 and leaves that combo empty.
        ContaPadrao contaPadrao = contaPadraoDAO.get(CONTA_CREDIARIO);
        conta_origem.setSelectedIndex(getIndexByContaOrigem(contaPadrao.getCodigo_conta_origem()));
        conta_destino.setSelectedIndex(getIndexByContaDestino(contaPadrao.getCodigo_conta_destino()));
        // The net is computed after the gross text has been set, but before valor_quitacao is
        // filled. The difference it writes therefore still uses the old received text.
        calcularValorTotalLiquido();
        label_titulo.setText("Título n°: " + orcamentoPedido.getCodigo());
        // Partial billing preloads valorAPagar. Otherwise the received amount equals the gross
        // subtotal, which gives a zero difference when no adjustments are entered.
        valor_quitacao.setText(isFaturarParcial ? BibliotecaBigDecimal.bigDecimalToString(valorAPagar) : valor_total_bruto.getText());
        // Recomputes the difference now that the received amount is final. Example: gross 300,00,
        // no adjustments and partial amount 100,00 give net 300,00 and difference 200,00.
        valor_diferencaActionPerformed(null);

    }

    /**
     * Builds the title from the form, inserts it, stores the returned code on it, and links it to
     * the order with valorAPagar as the paid amount. It returns the link insert's result.
     */
    private boolean processarTituloFinanceiro(OrcamentoPedido orcamentoPedido) {
        tituloFinanceiro = gerarFinanceiroFatura(orcamentoPedido);

        //Grava o financeiro no banco
        int codigoFinanceiro = tituloFinanceiroDAO.inserirFinanceiroFatura(tituloFinanceiro);

        // The code must be set before the link, and later the financial entry, reference this
        // object.
        tituloFinanceiro.setCodigo(codigoFinanceiro);

        OrcamentoPedidoFinanceiro oPedidoFinanceiro = new OrcamentoPedidoFinanceiro();

        oPedidoFinanceiro.setCodigo_titulo_financeiro(tituloFinanceiro);
        oPedidoFinanceiro.setCodigo_orcamento_pedido(orcamentoPedido);
        oPedidoFinanceiro.setData_emissao(LocalDateTime.now());
        // The link records valorAPagar, which equals the text of valor_quitacao only when the
        // preloaded partial amount is still in that field.
        oPedidoFinanceiro.setValor_pago(valorAPagar);

        //Relaciona
        return orcamentoPedidoFinanceiroDAO.inserir(oPedidoFinanceiro);

    }

    /**
     * Maps the form to a new completed revenue title. Amounts, dates and selections are read from
     * the widgets at call time, so any edit made after preencherCamposTela is what gets stored.
     */
    private TituloFinanceiro gerarFinanceiroFatura(OrcamentoPedido orcamentoPedido) {

        TituloFinanceiro titulofinanceiro = new TituloFinanceiro();
        titulofinanceiro.setTipo_financeiro(TipoFinanceiro.RECEITA);
        titulofinanceiro.setStatus_financeiro(StatusFinanceiro.CONCLUIDO);

        titulofinanceiro.setCodigo_empresa(orcamentoPedidoView.getMain().getEmpresaPrincipal());
        // The customer is first taken from the order and is overwritten a few lines below by the
        // combo selection, so the combo decides the stored value.
        titulofinanceiro.setCodigo_cliente_fornecedor(orcamentoPedido.getCodigo_cliente());
        titulofinanceiro.setCodigo_plano_conta(new PlanoConta(PLANO_CONTA_PADRAO));
        titulofinanceiro.setCodigo_natureza(new Natureza(NATUREZA_PADRAO));
        titulofinanceiro.setCodigo_usuario(orcamentoPedidoView.getMain().getUsuario());

        titulofinanceiro.setCodigo_cliente_fornecedor((Cliente) cliente_fornecedor.getSelectedItem());
        titulofinanceiro.setCodigo_conta_origem((Conta) conta_origem.getSelectedItem());
        titulofinanceiro.setCodigo_conta_destino((Conta) conta_destino.getSelectedItem());
        // A combo with nothing selected puts null into the matching title field.
        titulofinanceiro.setCodigo_tipo_pagamento((TipoPagamento) tipo_pagamento.getSelectedItem());

        titulofinanceiro.setAcrescimo(BibliotecaBigDecimal.stringToBigDecimal(acrescimo.getText()));
        titulofinanceiro.setDesconto(BibliotecaBigDecimal.stringToBigDecimal(desconto.getText()));
        titulofinanceiro.setJuros(BibliotecaBigDecimal.stringToBigDecimal(juros.getText()));
        titulofinanceiro.setMulta(BibliotecaBigDecimal.stringToBigDecimal(multa.getText()));
        titulofinanceiro.setImposto(BibliotecaBigDecimal.stringToBigDecimal(imposto.getText()));
        titulofinanceiro.setTaxa(BibliotecaBigDecimal.stringToBigDecimal(taxa.getText()));

        // Each chooser's Date is turned into a LocalDateTime through the system time zone.
        titulofinanceiro.setData_emissao(data_emissao.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        titulofinanceiro.setData_vencimento(data_vencimento.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        titulofinanceiro.setData_quitacao(data_quitacao.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());

        // The title's gross is the received amount from valor_quitacao, not the order subtotal
        // shown in valor_total_bruto.
        titulofinanceiro.setValor_total_bruto(BibliotecaBigDecimal.stringToBigDecimal(valor_quitacao.getText()));

        // Net = gross + acrescimo + juros + multa + imposto - taxa - desconto. Example: 150,00 +
        // 10,00 + 0 + 0 + 0 - 5,00 - 20,00 = 135,00.
        BigDecimal valor_liquido = titulofinanceiro.getValor_total_bruto().add(titulofinanceiro.getAcrescimo())
                .add(titulofinanceiro.getJuros())
                .add(titulofinanceiro.getMulta())
                .add(titulofinanceiro.getImposto()).subtract(titulofinanceiro.getTaxa())
                .subtract(titulofinanceiro.getDesconto());

        titulofinanceiro.setValor_total_liquido(valor_liquido);
        // valor_quitacao is parsed again for the settled amount, so it equals the gross set above.
        titulofinanceiro.setValor_quitacao(BibliotecaBigDecimal.stringToBigDecimal(valor_quitacao.getText()));
        // The day count relative to the due date comes from BibliotecaDatas and is narrowed to
        // int.
        titulofinanceiro.setDias_vencidos((int) BibliotecaDatas.calcularDiferencaDias(titulofinanceiro.getData_vencimento()));

        // The title is marked automatic, not protected and not a cash title.
        titulofinanceiro.setTitulo_automatico(true);
        titulofinanceiro.setTitulo_protegido(false);
        titulofinanceiro.setTitulo_caixa(false);

        //OBSERVACAO DO TITULO
        titulofinanceiro.setObservacao("FINANCEIRO GERADO |  ORÇAMENTO / PEDIDO FATURADO PARCIAL"
                + " | CÓDIGO: " + orcamentoPedido.getCodigo());

        // The observacao set above, which carries the order code, becomes the description of the
        // financial entry in completaRegistro.
        return titulofinanceiro;
    }

    /**
     * Recomputes the net shown on screen from the order subtotal and the adjustment fields, using
     * the same signs as the title: adds acrescimo, juros, multa and imposto, and subtracts
     * desconto and taxa. Example: 200.00 + 10.00 - 20.00 - 0.00 + 0.00 + 0.00 + 0.00 = 190.00.
     * The difference to the received amount follows it.
     */
    private BigDecimal calcularValorTotalLiquido() {

        // Starts from the gross text rather than valor_quitacao. The on-screen net thus reflects
        // the order subtotal, while the stored title's net starts from the received amount.
        BigDecimal valor_liquido = BibliotecaBigDecimal.stringToBigDecimal(valor_total_bruto.getText())
                .add(BibliotecaBigDecimal.stringToBigDecimal(acrescimo.getText()))
                .subtract(BibliotecaBigDecimal.stringToBigDecimal(desconto.getText()))
                .subtract(BibliotecaBigDecimal.stringToBigDecimal(taxa.getText()))
                .add(BibliotecaBigDecimal.stringToBigDecimal(juros.getText()))
                .add(BibliotecaBigDecimal.stringToBigDecimal(multa.getText()))
                .add(BibliotecaBigDecimal.stringToBigDecimal(imposto.getText()));

        // Writes the net first, because the difference computed next reads this field's text.
        valor_total_liquido.setText(BibliotecaBigDecimal.bigDecimalToString(valor_liquido));
        // Every caller in this class ignores the returned value.
        valor_diferencaActionPerformed(null);
        return valor_liquido;
    }

    /**
     * Binds F3 for the whole focused window to confirmar, so it works whichever field has focus.
     */
    private void setF3(FaturarParcialGUI gui) {
        JRootPane meurootpane = gui.getRootPane();

        meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");

        // getRootPane on a JRootPane returns that same pane, so the action goes into the map that
        // the input-map key refers to.
        meurootpane.getRootPane().getActionMap().put("F3",
                new AbstractAction("F3") {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        });
    }

    /**
     * Returns the index in the origin model of the account with the same codigo, or -1 when the
     * account is null or not listed. It also sets the model's selected item along the way.
     */
    private int getIndexByContaOrigem(Conta contaOrigem) {

        if (contaOrigem == null) {
            return -1;
        }
        contaOrigemBoxModel.setSelectedItem(contaOrigem);
        List<Conta> contasOrigem = contaOrigemBoxModel.getLista();

        return IntStream.range(0, contasOrigem.size())
                .filter((int i) -> contasOrigem.get(i).getCodigo() == contaOrigem.getCodigo())
                .findFirst()
                .orElse(-1);
    }

    /**
     * Same lookup, done on the destination model.
     */
    private int getIndexByContaDestino(Conta contaDestino) {

        if (contaDestino == null) {
            return -1;
        }
        contaDestinoBoxModel.setSelectedItem(contaDestino);
        List<Conta> contasDestino = contaDestinoBoxModel.getLista();

        return IntStream.range(0, contasDestino.size())
                .filter((int i) -> contasDestino.get(i).getCodigo() == contaDestino.getCodigo())
                .findFirst()
                .orElse(-1);
    }

    /**
     * Same lookup over customers: the first matching codigo wins, and no match gives -1.
     */
    private int getIndexByClienteFornecedor(Cliente clienteFornecedor) {
        clienteFornecedorBoxModel.setSelectedItem(clienteFornecedor);
        List<Cliente> clientesFornecedores = clienteFornecedorBoxModel.getLista();

        return IntStream.range(0, clientesFornecedores.size())
                .filter((int i) -> clientesFornecedores.get(i).getCodigo() == clienteFornecedor.getCodigo())
                .findFirst()
                .orElse(-1);
    }

    /**
     * Exposes the account DAO, which the two reset methods below also use.
     */
    public ContaDAO getContaDAO() {
        return contaDAO;
    }

    /**
     * Empties the origin model, refills it with the full listar result, then reinstalls it on the
     * combo.
     */
    public void resetarComboContaOrigem() {
        contaOrigemBoxModel.clear();
        contaOrigemBoxModel.addList(getContaDAO().listar());
        conta_origem.setModel(contaOrigemBoxModel);
    }

    /**
     * Selects the given origin account by codigo and clears the selection when it is not in the
     * model's list. Example: an account found as the third entry selects index 2.
     */
    public void setarContaAoComboOrigem(Conta contaOrigem) {
        contaOrigemBoxModel.setSelectedItem(contaOrigem);
        List<Conta> contasOrigem = contaOrigemBoxModel.getLista();

        int indice = IntStream.range(0, contasOrigem.size()).
                filter((int i) -> contasOrigem.get(i).getCodigo() == contaOrigem.getCodigo()).
                findFirst().orElse(-1);
        conta_origem.setSelectedIndex(indice);
    }

    /**
     * Destination counterpart of resetarComboContaOrigem, refilling from listar.
     */
    public void resetarComboConta() {
        contaDestinoBoxModel.clear();
        contaDestinoBoxModel.addList(getContaDAO().listar());
        conta_destino.setModel(contaDestinoBoxModel);
    }

    /**
     * Selects the destination account with the same codigo. A missing account clears the
     * selection.
     */
    public void setarContaAoCombo(Conta contaDestino) {
        contaDestinoBoxModel.setSelectedItem(contaDestino);
        List<Conta> contasDestino = contaDestinoBoxModel.getLista();

        // The first matching index wins, so a duplicated codigo selects its earliest entry.
        int indice = IntStream.range(0, contasDestino.size()).
                filter((int i) -> contasDestino.get(i).getCodigo() == contaDestino.getCodigo()).
                findFirst().orElse(-1);
        conta_destino.setSelectedIndex(indice);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JFormattedTextField acrescimo;
    private javax.swing.JComboBox<Object> cliente_fornecedor;
    private javax.swing.JButton confirmar;
    private javax.swing.JButton contaViewDestino;
    private javax.swing.JButton contaViewOrigem;
    private javax.swing.JComboBox<Object> conta_destino;
    private javax.swing.JComboBox<Object> conta_origem;
    private com.toedter.calendar.JDateChooser data_emissao;
    private com.toedter.calendar.JDateChooser data_quitacao;
    private com.toedter.calendar.JDateChooser data_vencimento;
    private javax.swing.JFormattedTextField desconto;
    private javax.swing.JButton fechar;
    private javax.swing.JFormattedTextField imposto;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel29;
    private javax.swing.JLabel jLabel30;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JLabel jLabel32;
    private javax.swing.JLabel jLabel33;
    private javax.swing.JLabel jLabel34;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JFormattedTextField juros;
    private javax.swing.JLabel label_titulo;
    private javax.swing.JFormattedTextField multa;
    private javax.swing.JPanel painelDadosGerais;
    private javax.swing.JPanel painelGeral;
    private javax.swing.JPanel painelQuitacao;
    private javax.swing.JFormattedTextField taxa;
    private javax.swing.JComboBox<Object> tipo_pagamento;
    private javax.swing.JFormattedTextField valor_diferenca;
    private javax.swing.JFormattedTextField valor_quitacao;
    private javax.swing.JFormattedTextField valor_total_bruto;
    private javax.swing.JFormattedTextField valor_total_liquido;
    // End of variables declaration//GEN-END:variables

}
