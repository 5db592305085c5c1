/*
 * Lets the user move one orçamento/pedido to another type and keeps stock in line with that
 * change. The constructor builds the labels, buttons and layout first, then setResources binds F3
 * and fills the type combo, which must already exist at that point. confirmar runs from the button
 * or from F3. It saves the new type through the parent view's DAO, lowers or returns stock through
 * the parent view, reloads the parent's data and closes. The parent view is the only route to
 * persistence and stock, and the document bean is changed in place.
 */
package br.com.op.view;

import br.com.biblioteca.BibliotecaComponents;
import br.com.op.infra.beans.OrcamentoPedido;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.op.infra.beans.TipoOrcamentoPedido;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Muda o tipo de um orçamento/pedido. FATURADO, FATURADO PARCIAL e CANCELADO vêm do faturamento e
 * do cancelamento; um documento faturado só segue para ENVIADO ou ENTREGUE.
 */
public class ProcessosGUI extends JDialog {

    /**
     * Parent window that supplies the DAOs, the logged-in user, the stock operations and the
     * carregarDados refresh that confirmar uses.
     */
    private final OrcamentoPedidoView orcamentoPedidoView;
    /**
     * Document being processed; confirmar writes the new type and the employee onto this same
     * instance before saving it.
     */
    private final OrcamentoPedido orcamentoPedido;

    private JLabel codigo;
    private JLabel cliente;
    private JLabel tipoAtual;
    private JLabel jLabel1;
    /**
     * Target type chosen by the user; it stays empty until setResources installs its model.
     */
    private JComboBox<TipoOrcamentoPedido> tipo_orcamento_pedido;
    private JButton confirmar;
    private JButton fechar;

    /**
     * The document must have a non-null tipo_orcamento_pedido, because both initComponents and
     * setResources read its description and code.
     */
    public ProcessosGUI(OrcamentoPedidoView parent, boolean modal, OrcamentoPedido orcamentoPedido) {
        super(parent, modal);
        this.orcamentoPedidoView = parent;
        this.orcamentoPedido = orcamentoPedido;
        // Must run before setResources, which sets the model of the combo created here.
        initComponents();
        setResources();
    }

    private void initComponents() {
        codigo = new JLabel();
        cliente = new JLabel();
        tipoAtual = new JLabel();
        jLabel1 = new JLabel();
        tipo_orcamento_pedido = new JComboBox<>();
        confirmar = new JButton();
        fechar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Processar Orçamento / Pedido");

        Font fonte = new Font("Tahoma", 0, 14);
        codigo.setFont(fonte);
        codigo.setText("Documento n°: " + orcamentoPedido.getCodigo());
        cliente.setFont(fonte);
        // A document without a client shows an empty name instead of failing on a null client.
        cliente.setText("Cliente: " + (orcamentoPedido.getCodigo_cliente() == null ? "" : orcamentoPedido.getCodigo_cliente().getNome()));
        tipoAtual.setFont(fonte);
        tipoAtual.setText("Tipo atual: " + orcamentoPedido.getTipo_orcamento_pedido().getDescricao());
        jLabel1.setFont(fonte);
        jLabel1.setText("Processar para");
        tipo_orcamento_pedido.setFont(new Font("Tahoma", 0, 12));

        confirmar.setFont(new Font("Tahoma", 0, 12));
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(evt -> confirmar());

        fechar.setFont(new Font("Tahoma", 0, 12));
        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Horizontally, the three info lines stack on the left, the label sits beside a 200 pixel
        // combo, and the two buttons sit together on the right.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(codigo)
                .addComponent(cliente)
                .addComponent(tipoAtual)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addComponent(tipo_orcamento_pedido, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(confirmar)
                        .addComponent(fechar)));
        // Vertically, the rows follow one another with an 18 pixel gap before the type row and
        // before the button row; each row is aligned on its text baseline.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(codigo)
                .addComponent(cliente)
                .addComponent(tipoAtual)
                .addGap(18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(tipo_orcamento_pedido, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(confirmar)
                        .addComponent(fechar)));
        // pack sizes the window to the layout's preferred sizes; passing null to
        // setLocationRelativeTo then centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    private void setResources() {
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);

        // WHEN_IN_FOCUSED_WINDOW makes F3 fire whichever component has focus; the "F3" key links
        // this input map entry to the action registered next.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        getRootPane().getActionMap().put("F3", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        });

        // The choices depend on the current type code: a FATURADO or FATURADO_PARCIAL document
        // gets only ENVIADO and ENTREGUE, and any other gets all five.
        int atual = orcamentoPedido.getTipo_orcamento_pedido().getCodigo();
        DefaultComboBoxModel<TipoOrcamentoPedido> tipos = new DefaultComboBoxModel<>();
        if (atual != OrcamentoPedidoView.FATURADO && atual != OrcamentoPedidoView.FATURADO_PARCIAL) {
            tipos.addElement(new TipoOrcamentoPedido(OrcamentoPedidoView.ORCAMENTO, "ORÇAMENTO"));
            tipos.addElement(new TipoOrcamentoPedido(OrcamentoPedidoView.APROVADO, "APROVADO"));
            tipos.addElement(new TipoOrcamentoPedido(OrcamentoPedidoView.PEDIDO, "PEDIDO"));
        }
        // These two are added in every case, so the model is never empty; DefaultComboBoxModel
        // selects the first element added, so a selection always exists.
        tipos.addElement(new TipoOrcamentoPedido(OrcamentoPedidoView.ENVIADO, "ENVIADO"));
        tipos.addElement(new TipoOrcamentoPedido(OrcamentoPedidoView.ENTREGUE, "ENTREGUE"));
        tipo_orcamento_pedido.setModel(tipos);
    }

    /**
     * Grava o novo tipo e acerta o estoque: o estoque fica baixado enquanto o documento é PEDIDO ou
     * um tipo posterior. Sair de ORÇAMENTO ou APROVADO para um deles baixa os itens; voltar deles
     * a ORÇAMENTO ou APROVADO os devolve.
     */
    private void confirmar() {
        // Never null, because the model always has a selected element; the cast is needed because
        // getSelectedItem returns Object.
        TipoOrcamentoPedido novo = (TipoOrcamentoPedido) tipo_orcamento_pedido.getSelectedItem();
        int atual = orcamentoPedido.getTipo_orcamento_pedido().getCodigo();

        // Compared by code rather than by reference, because setResources builds new
        // TipoOrcamentoPedido instances; choosing the current type only shows an alert and leaves
        // the dialog open.
        if (novo.getCodigo() == atual) {
            BibliotecaComponents.alert(this, "O documento já é do tipo " + novo.getDescricao() + "!");
            return;
        }

        orcamentoPedido.setTipo_orcamento_pedido(novo);
        // The type and the employee are set on the bean before the DAO call, because the DAO
        // receives the whole bean.
        orcamentoPedido.setCodigo_funcionario(orcamentoPedidoView.getMain().getUsuario());

        // If saving fails, the method stops here: stock is not touched, the parent is not reloaded
        // and the dialog stays open.
        if (!orcamentoPedidoView.getOrcamentoPedidoDAO().alterarTipoOrcamentoPedido(orcamentoPedido)) {
            return;
        }

        if (orcamentoPedidoView.isPermitirBaixarEstoquePedido()) {
            // Items are loaded only when stock handling is enabled; the document code is passed as
            // text.
            List<OrcamentoPedidoItem> itens = orcamentoPedidoView.getOrcamentoPedidoItemDAO().listarPorOrcamentoPedido(String.valueOf(orcamentoPedido.getCodigo()));
            // Stock counts as already lowered when the code before the change is PEDIDO or higher;
            // the check uses the saved atual, because the bean already holds the new type.
            boolean estoqueBaixado = atual >= OrcamentoPedidoView.PEDIDO;
            // Only a change that crosses PEDIDO touches stock: below to at-or-above lowers the
            // items, and at-or-above to below returns them; a change that stays on one side of
            // PEDIDO does neither.
            if (novo.getCodigo() >= OrcamentoPedidoView.PEDIDO && !estoqueBaixado) {
                orcamentoPedidoView.baixarEstoquePedido(orcamentoPedido, itens);
            } else if (novo.getCodigo() < OrcamentoPedidoView.PEDIDO && estoqueBaixado) {
                orcamentoPedidoView.estornarEstoquePedido(orcamentoPedido, itens);
            }
        }

        // Reloads the parent so its list shows the new type before this dialog closes.
        orcamentoPedidoView.carregarDados();
        dispose();
    }
}
