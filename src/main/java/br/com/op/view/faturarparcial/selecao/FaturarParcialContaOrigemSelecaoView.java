/*
 * Lets the user choose an account from the inherited table, places it in the origin-account combo
 * of the given partial-billing screen, then closes itself.
 */
package br.com.op.view.faturarparcial.selecao;

import br.com.biblioteca.BibliotecaComponents;
import br.com.financeiro.infra.beans.Conta;
import br.com.financeiro.view.conta.ContaView;
import br.com.op.view.faturarparcial.FaturarParcialGUI;
import br.com.systech.view.gui.Main;

public class FaturarParcialContaOrigemSelecaoView extends ContaView {
	
	private FaturarParcialGUI faturarParcialGUI;
	
	public FaturarParcialContaOrigemSelecaoView(Main main, FaturarParcialGUI faturarParcialGUI) {
		super(main);
		this.faturarParcialGUI = faturarParcialGUI;
	}

	@Override
	public void selecionar() {
		// A selected row of -1 means nothing is selected, and the dialog stays open after the
		// alert.
		if (super.tabela.getSelectedRow() == -1) {
			BibliotecaComponents.alert(this, "Por favor, selecione um registro!");
		} else {
			// Converting the view index to a model index keeps sorted or filtered rows mapped to
			// the right record.
			String codigo = super.tabela.getModel().getValueAt(super.tabela.convertRowIndexToModel(super.tabela.getSelectedRow()), 0).toString();
			Conta conta = faturarParcialGUI.getContaDAO().get(codigo);
			faturarParcialGUI.resetarComboContaOrigem();
			faturarParcialGUI.setarContaAoComboOrigem(conta);
			dispose();
		}
	}
}
