package com.galvafen.melomania.usecases.currentequi

typealias EqUiUseCase = equi.EqUiUseCase
