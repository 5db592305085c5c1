/*
 * Modal, read-only preview of an NF-e built from an orcamento/pedido and its items. The
 * constructor builds the components first, then fills them from the parent's principal company
 * (emitente) and the order's client (destinatario), adds one table row per item, and shows the
 * order's stored subtotal and total. Nothing is saved or sent; the only action closes the dialog.
 */
package br.com.nfe.view.gui.nfe;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.nfe.view.gui.DocumentoView;
import br.com.op.infra.beans.OrcamentoPedido;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.systech.classes.beans.Empresa;

import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Tela da NF-e preenchida com o pedido: emitente, destinatário, itens e totais. Esta instalação
 * não transmite a nota à SEFAZ.
 */
public class NFeGUI extends JDialog {

    private JPanel painelDestinatario;
    private JLabel emitente;
    private JLabel destinatario;
    private JLabel cpf_cnpj;
    private JScrollPane jScrollPane1;
    private JTable tabelaItens;
    private JLabel valor_produtos;
    private JLabel valor_total;
    private JLabel aviso;
    private JButton fechar;

    public NFeGUI(DocumentoView parent, OrcamentoPedido orcamentoPedido, List<OrcamentoPedidoItem> itens) {
        super(parent, true);
        initComponents();
        // The components must exist before they are filled, so initComponents runs first. The
        // emitente comes from the Main held by the parent DocumentoView.
        preencherCamposTela(parent.getMain().getEmpresaPrincipal(), orcamentoPedido, itens);
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
    }

    /**
     * Lays out, from top to bottom, the emitente, the titled destinatario panel, the item table,
     * the two totals, the notice and Fechar. All texts except the notice are filled later by
     * preencherCamposTela.
     */
    private void initComponents() {
        painelDestinatario = new JPanel();
        emitente = new JLabel();
        destinatario = new JLabel();
        cpf_cnpj = new JLabel();
        jScrollPane1 = new JScrollPane();
        tabelaItens = new JTable();
        valor_produtos = new JLabel();
        valor_total = new JLabel();
        aviso = new JLabel();
        fechar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        painelDestinatario.setBorder(BorderFactory.createTitledBorder("Destinatário"));
        GroupLayout painelLayout = new GroupLayout(painelDestinatario);
        painelDestinatario.setLayout(painelLayout);
        painelLayout.setAutoCreateGaps(true);
        painelLayout.setAutoCreateContainerGaps(true);
        painelLayout.setHorizontalGroup(painelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(destinatario)
                .addComponent(cpf_cnpj));
        painelLayout.setVerticalGroup(painelLayout.createSequentialGroup()
                .addComponent(destinatario)
                .addComponent(cpf_cnpj));

        jScrollPane1.setViewportView(tabelaItens);

        // Font style 1 is bold, so the note total stands out from the products value.
        valor_total.setFont(new Font("Tahoma", 1, 12));
        aviso.setText("A transmissão da NF-e à SEFAZ não está disponível nesta instalação.");

        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The two totals are right-aligned under the table. The notice and Fechar share the last
        // row, with a flexible gap pushing Fechar to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(emitente)
                .addComponent(painelDestinatario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
                .addComponent(valor_produtos, GroupLayout.Alignment.TRAILING)
                .addComponent(valor_total, GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(aviso)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(fechar)));
        // The destinatario panel is held at its preferred height, so extra vertical space goes
        // only to the item table.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(emitente)
                .addComponent(painelDestinatario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addComponent(valor_produtos)
                .addComponent(valor_total)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(aviso)
                        .addComponent(fechar)));
        pack();
        setLocationRelativeTo(null);
    }

    private void preencherCamposTela(Empresa empresa, OrcamentoPedido orcamentoPedido, List<OrcamentoPedidoItem> itens) {
        setTitle("NF-e - Pedido de venda n° " + orcamentoPedido.getCodigo());
        emitente.setText("Emitente: " + empresa.getRazao_social() + " - CNPJ: " + empresa.getCnpj());
        // The order must carry a client: a null getCodigo_cliente fails here with a
        // NullPointerException, before the window is shown.
        destinatario.setText("Nome: " + orcamentoPedido.getCodigo_cliente().getNome());
        cpf_cnpj.setText("CPF/CNPJ: " + orcamentoPedido.getCodigo_cliente().getCpf_cnpj());

        // A new read-only model is built on each fill. The column order must match the row arrays
        // added below.
        DefaultTableModel model = new DefaultTableModel(new Object[]{"Item", "Código", "Descrição", "Unid.", "Quantidade", "Vlr. unitário", "Vlr. total"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (OrcamentoPedidoItem item : itens) {
            // Every item needs a product, because the code, description and unit all come from it.
            // Quantity and money values are added as formatted text, not as numbers.
            model.addRow(new Object[]{item.getItem(), item.getCodigo_produto().getCodigo(), item.getCodigo_produto().getDescricao(),
                item.getCodigo_produto().getUnidade(), BibliotecaBigDecimal.bigDecimalToString(item.getQuantidade()),
                BibliotecaBigDecimal.bigDecimalToString(item.getVlr_unitario()), BibliotecaBigDecimal.bigDecimalToString(item.getVlr_total())});
        }
        tabelaItens.setModel(model);

        // Both totals are the order's stored values, not a sum of the rows shown above.
        valor_produtos.setText("Valor dos produtos: R$ " + BibliotecaBigDecimal.bigDecimalToString(orcamentoPedido.getValor_subtotal()));
        valor_total.setText("Valor total da nota: R$ " + BibliotecaBigDecimal.bigDecimalToString(orcamentoPedido.getValor_total()));
    }
}
